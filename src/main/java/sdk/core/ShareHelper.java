/*
 * Stateless share helpers with two routes. shareNative and sharePlatform send one plain-text
 * ACTION_SEND intent from buildIntent, either through the system chooser or aimed at a single
 * resolved app, and return false when they cannot start anything. inviteFriends needs a current
 * Facebook access token. Success callbacks fire as soon as an activity starts, not when the user
 * finishes sharing.
 */
package sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import app.facebook.FacebookHelper;
import app.sdk.ResultCallback;
import app.sdk.VoidCallback;
import model.FacebookInviteData;
import model.ShareContent;

import java.util.List;
import java.util.Locale;

/**
 * Shares through the Android share sheet; invites Facebook friends with a game request.
 */
public class ShareHelper {

    /**
     * Facebook game request; gives the invited friends' ids.
     */
    public void inviteFriends(Activity activity, FacebookInviteData data, ResultCallback callback) {
        // Without a token the dialog is never shown, and the callback, if any, gets -1 with
        // FacebookHelper's not-logged-in message.
        if (AccessToken.getCurrentAccessToken() == null) {
            if (callback != null) {
                callback.onFailed(-1, FacebookHelper.NOT_LOGGED_IN);
            }
            return;
        }
        GameRequestDialog dialog = new GameRequestDialog(activity);
        if (callback != null) {
            // Registered only when there is a callback. Each outcome maps to onSuccess with the
            // recipient ids or to onFailed with code -1.
            dialog.registerCallback(CallbackManager.Factory.create(), new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    callback.onSuccess(result.getRequestRecipients());
                }

                @Override
                public void onCancel() {
                    callback.onFailed(-1, "Invite cancelled.");
                }

                @Override
                public void onError(FacebookException error) {
                    callback.onFailed(-1, error.getMessage());
                }
            });
        }
        dialog.show(new GameRequestContent.Builder().setTitle(data.getTitle()).setMessage(data.getMessage()).build());
    }

    /**
     * Opens the share sheet; false when no app can share text.
     */
    public boolean shareNative(Activity activity, ShareContent content, VoidCallback callback) {
        Intent intent = buildIntent(content);
        // Checks that some app accepts a text/plain SEND before opening the chooser; without a
        // match, false is returned and the callback is not called.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        // A null chooser title leaves the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
        if (callback != null) {
            // Runs once the chooser is shown; the user may still cancel without sharing.
            callback.onSuccess();
        }
        return true;
    }

    /**
     * Shares straight to the installed app whose package name contains the content's platform
     * (e.g. "facebook", "line"); false when there is none.
     */
    public boolean sharePlatform(Activity activity, ShareContent content, VoidCallback callback) {
        if (TextUtils.isEmpty(content.getPlatform())) {
            return false;
        }
        Intent intent = buildIntent(content);
        // The match is a case-insensitive substring of the package name: platform "LINE" becomes
        // "line" and matches any package containing it, and the first match in query order wins.
        String platform = content.getPlatform().toLowerCase(Locale.ROOT);
        List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo app : apps) {
            if (app.activityInfo.packageName.toLowerCase(Locale.ROOT).contains(platform)) {
                // Setting the exact class sends the intent straight to that app, with no chooser.
                intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
                activity.startActivity(intent);
                if (callback != null) {
                    callback.onSuccess();
                }
                return true;
            }
        }
        return false;
    }

    private static Intent buildIntent(ShareContent content) {
        // Example: text "Play now" with url "u" gives "Play now u"; null text with url "u" gives
        // "u"; with no url the text stays as is, and with neither the text is "".
        String text = content.getText() == null ? "" : content.getText();
        if (!TextUtils.isEmpty(content.getUrl())) {
            text = text.isEmpty() ? content.getUrl() : text + " " + content.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }
}
