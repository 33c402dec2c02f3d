/*
 * Store abstraction the SDK calls through: init with the application, preload before prompting,
 * bindUser with the current user, then requestReview or openStorePage.
 */
package sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.sdk.ResultCallback2;

/**
 * The store the game is sold in: its name (used in order paths), its store page and its rating
 * prompt. The implementation is the class TargetClassHolder names.
 */
public interface InAppReviewHelper {

    void init(Application app);

    /**
     * Prepares the rating prompt for activity.
     */
    void preload(Activity activity);

    void bindUser(String uid);

    /**
     * Asks the user to rate the game; callback gets true once the prompt was shown.
     */
    void requestReview(Activity activity, ResultCallback2 callback);

    /**
     * packageName chooses whose page opens, so it need not be this app's own package.
     */
    void openStorePage(Context context, String packageName);

    /**
     * Returns a fixed name per store, e.g. "GooglePlay" for GooglePlayReviewHelper.
     */
    String getPlatformName();
}
