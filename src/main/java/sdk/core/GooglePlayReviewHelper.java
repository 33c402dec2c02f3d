/*
 * Google Play implementation of InAppReviewHelper. init or preload supplies the context, and
 * bindUser stores the uid only for logging. requestReview opens the store page for the calling
 * activity's own package and reports success at once, without waiting for any rating.
 */
package sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.logger.Logger;
import app.sdk.ResultCallback2;

/**
 * Google Play as the store. No in-app review library is served, so the rating prompt is the
 * game's store page.
 */
public class GooglePlayReviewHelper implements InAppReviewHelper {
    /**
     * Set by init, or by preload when init never ran. openStorePage uses its context parameter,
     * not this field.
     */
    private Context context;
    private String uid;

    @Override
    public void init(Application app) {
        context = app;
    }

    @Override
    public void preload(Activity activity) {
        if (context == null) {
            context = activity.getApplicationContext();
        }
    }

    @Override
    public void bindUser(String uid) {
        this.uid = uid;
    }

    @Override
    public void requestReview(Activity activity, ResultCallback2 callback) {
        Logger.info("SFSDK", "Request review for uid:" + uid);
        openStorePage(activity, activity.getPackageName());
        if (callback != null) {
            // true only means the store page was started; if both store intents throw, the
            // exception escapes and the callback is never called.
            callback.onResult(true);
        }
    }

    /**
     * The Play Store app's page, or the web page when the store app is missing.
     */
    @Override
    public void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets this start from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    @Override
    public String getPlatformName() {
        return "GooglePlay";
    }
}
