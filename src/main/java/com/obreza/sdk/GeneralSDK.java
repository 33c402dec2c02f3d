/*
 * Shows a white full-screen splash with a fading launch icon over the game activity, and fades it
 * out only once two things have happened: a fixed delay has passed and the script side has
 * reported that loading finished. The isAutoCloseTrigger and isLoadComplete flags decide which of
 * the two events does the closing. The class also forwards back-key releases, pause and resume to
 * the native event channel. While added, it registers handlers on the shared EventDispatcher for
 * load completion, text sharing, store links and app restart, and keeps their ids so onSDKRemove
 * can detach them. Activity launches go through the two static wrappers, which log a fixed line
 * and skip null intents.
 */
package com.obreza.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import com.safedk.android.utils.Logger;

import json.JsonValue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GeneralSDK extends BaseThirdSDK {
    private static String TAG = "GeneralSDK";
    private static String APPSTORE_PACKAGE_NAME = "com.android.vending";
    /**
     * Opened with ACTION_VIEW when the store package is installed; WEB_JUMP_URL is the https
     * fallback used otherwise.
     */
    private static String APPSTORE_JUMP_URL = "market://details?id=" + "com.sofish.ybxzrpg.gp"; //--gp商店链接
    private static String WEB_JUMP_URL = "https://play.google.com/store/apps/details?id=" + "com.sofish.ybxzrpg.gp"; //--gp商店链接

    /**
     * Holds the overlay from showLaunchLayout until closeLaunchLayout takes it; null means there
     * is no overlay or it is already fading out, which is what limits the close to once.
     */
    private View launchView = null;
    private Boolean isLoadComplete = false; //js侧传来交互消息，表明已进入游戏
    private Boolean isAutoCloseTrigger = false; //是否触发过启动页自动关闭事件，无论是否是延迟触发，都为true

    /**
     * The splash stays at least this long even if loading finishes earlier, and longer if loading
     * is still running when the delay ends.
     */
    private Integer autoCloseLaunchTime = 2000; //--启动页自动消失时间，单位毫秒
    private Integer launchViewFadeInTime = 200; //--启动页动画（渐现引入）时间，单位毫秒
    /**
     * Field initializers run in order, so this copies the fade-in value at construction (200);
     * later changes to launchViewFadeInTime do not affect it.
     */
    private Integer launchViewFadeOutTime = launchViewFadeInTime; //--启动页动画（渐出消失）时间，单位与动画时间统一
    /** Ids of the bus handlers onSDKAdd registered, so onSDKRemove can take them off. */
    private final ArrayList<Long> eventIds = new ArrayList<>();

    /**
     * 启动页引入自动关闭，规则为所有启动页在2s后自动关闭
     */
    protected void autoCloseLaunchLayout() {
        // The delayed work switches onto the UI thread so the flag update and any view removal
        // happen where the views live.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isAutoCloseTrigger = true;
                        // If loading is not done yet, only the flag is left set and
                        // onNativeLoadComplete closes the splash later. Example: load at 500 ms
                        // closes at 2000 ms; load at 3000 ms closes at 3000 ms.
                        if (isLoadComplete) {
                            closeLaunchLayout();
                        }
                    }
                });
            }
        }, autoCloseLaunchTime);
    }

    /**
     * 启动页关闭
     */
    protected void closeLaunchLayout() {
        if (launchView == null) {
            return;
        }
        // The field is cleared before animating so a second call returns at the null check; the
        // local copy keeps the view for the end listener.
        View launchView = this.launchView;
        this.launchView = null;
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(launchViewFadeOutTime);
        // Keeps the view transparent after the fade until it is removed, so it does not snap back
        // to opaque for a frame.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaches the overlay from the parent it was added to by addContentView, leaving
                // the game view uncovered.
                if (launchView != null) {
                    ((ViewGroup) launchView.getParent()).removeView(launchView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        launchView.startAnimation(animation);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);
        // The guards stop a recreated activity from showing the splash again after one is already
        // up, after the delay has fired, or after loading has finished.
        if (launchView == null && !isAutoCloseTrigger && !isLoadComplete) {
            showLaunchLayout();
            autoCloseLaunchLayout();
        }
    }

    @Override
    public boolean onActivityDispatchKeyEvent(Activity activity, KeyEvent event) {
        // Only the release sends ON_CLICK_BACK, so one press gives one event; both down and up
        // return false without reaching the base handler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                EventDispatcher.sendEventToNative(NativeEvent.ON_CLICK_BACK.toString());
            }
            return false;
        } else {
            return super.onActivityDispatchKeyEvent(activity, event);
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        super.onActivityPause(activity);
        // Pause and resume are reported after the base class has handled them, as ON_ENTER_BACK
        // and ON_ENTER_FRONT respectively.
        EventDispatcher.sendEventToNative(NativeEvent.ON_ENTER_BACK.toString());
    }

    @Override
    public void onActivityResume(Activity activity) {
        super.onActivityResume(activity);
        EventDispatcher.sendEventToNative(NativeEvent.ON_ENTER_FRONT.toString());
    }

    /**
     * js侧传来交互消息，表明已进入游戏
     *
     * @param msg
     * @return
     */
    protected Integer onNativeLoadComplete(JsonValue msg) {
        // Only the first load-complete message affects the splash; repeated messages still call
        // loadSceneComplete each time.
        if (!isLoadComplete) {
            isLoadComplete = true;
            if (isAutoCloseTrigger) {
                closeLaunchLayout();
            }
        }

        EventDispatcher.getInstance().loadSceneComplete();
        return 0;
    }

    /**
     * 使用三方分享
     *
     * @param msg
     * @return
     */
    protected Integer onNativeShareContent(JsonValue msg) {
        String content = msg.getString("content");
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        // If no app handles a text/plain ACTION_SEND, nothing is launched and the request is
        // dropped quietly; the text comes from the message's "content" key.
        if (sendIntent.resolveActivity(activity.getPackageManager()) != null) {
            safeStartActivity(activity, sendIntent);
        }
        return 0;
    }

    //已安装商店则尝试打开AppStoreUrl，否则跳转到WebJumpUrl
    protected Integer onOpenAppStoreOrAppURL(JsonValue msg) {
        Context context = Cocos2dxActivity.getContext();
        if (context == null || TextUtils.isEmpty(APPSTORE_PACKAGE_NAME)) {
            return 0;
        }

        boolean hasInstallAppStore = false;
        try {
            // getPackageInfo throws when the package is absent; the catch then leaves
            // hasInstallAppStore false, so the web URL is used instead.
            PackageInfo info = context.getPackageManager().getPackageInfo(APPSTORE_PACKAGE_NAME, 0);
            if (info != null) {
                hasInstallAppStore = true;
            }
        } catch (Exception ex) {
            Log.e(TAG, "openAppStoreOrAppURL: app not installed");
        }
        // 已安装，打开AppStore
        if (hasInstallAppStore) {
            if (!TextUtils.isEmpty(APPSTORE_JUMP_URL)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The Context comes from Cocos2dxActivity.getContext, and starting an activity
                    // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(APPSTORE_JUMP_URL));
                    safeStartActivityFromContext(context, intent);
                } catch (Exception ex) {
                    Log.e(TAG, "openAppStoreOrAppURL: fail:" + APPSTORE_JUMP_URL);
                }
            } else {
                Log.e(TAG, "openAppStoreOrAppURL: error url:" + APPSTORE_JUMP_URL);
            }
            // 未安装，打开浏览器
        } else {
            if (!TextUtils.isEmpty(WEB_JUMP_URL)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(WEB_JUMP_URL));
                    safeStartActivityFromContext(context, intent);
                } catch (Exception ex) {
                    Log.e(TAG, "openInWebUrl fail:" + WEB_JUMP_URL);
                }
            } else {
                Log.e(TAG, "jumpToUpdate: error url:" + WEB_JUMP_URL);
            }
        }
        return 0;
    }

    /**
     * 重启app
     *
     * @param msg
     * @return
     */
    protected Integer onRestartApplication(JsonValue msg) {
        Activity activity = (Activity) Cocos2dxActivity.getContext();
        // Restarts by closing every activity in this task with finishAffinity, starting the
        // package's launcher intent, then ending the process with System.exit so the relaunch
        // begins in a fresh process; the return after it is not reached.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(Cocos2dxHelper.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.finishAffinity();
        safeStartActivity(activity, intent);
        System.exit(0);
        return 0;
    }

    @Override
    public void onSDKAdd(boolean isDebug) {
        super.onSDKAdd(isDebug);

        // Each returned id is kept for onSDKRemove. JUMP_TO_UPDATE and OPEN_STORE_OR_APP_URL are
        // both routed to the same store-link method.
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.LOAD_COMPLETE.toString(), this::onNativeLoadComplete));
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.SHARE_CONTENT.toString(), this::onNativeShareContent));
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.JUMP_TO_UPDATE.toString(), this::onOpenAppStoreOrAppURL));
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.RESTART_APPLICATION.toString(), this::onRestartApplication));
        eventIds.add(EventDispatcher.getInstance().on(NativeEvent.OPEN_STORE_OR_APP_URL.toString(), this::onOpenAppStoreOrAppURL)); //--目前功能同NativeEvent.JUMP_TO_UPDATE
    }

    @Override
    public void onSDKPrivacyCheck(Activity activity) {
        super.onSDKPrivacyCheck(activity);
        // Shows the splash and schedules the delayed close without the checks that
        // onActivityCreate applies.
        showLaunchLayout();
        autoCloseLaunchLayout();
    }

    @Override
    public void onSDKRemove(boolean isDebug) {
        super.onSDKRemove(isDebug);

        for (Long id : eventIds) {
            EventDispatcher.getInstance().offById(id);
        }
        // Cleared after detaching so a later onSDKRemove has no ids left to remove again.
        eventIds.clear();
    }

    protected void showLaunchLayout() {
        // A white RelativeLayout added over the existing content with MATCH_PARENT hides the game
        // view until it is removed.
        RelativeLayout launchLayoutView = new RelativeLayout(activity);
        launchLayoutView.setBackgroundColor(Color.WHITE);
        launchLayoutView.setGravity(Gravity.CENTER);
        activity.addContentView(launchLayoutView, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        ));
        launchView = launchLayoutView;

        //--获取启动流程中显示的启动页的icon
        Resources resources = activity.getResources();
        String iconId = "launch_icon";
        // The icon is found by resource name, "launch_icon" in the drawable folder, rather than by
        // a compiled R id.
        int drawableId = resources.getIdentifier(iconId, "drawable", activity.getPackageName());
        Drawable src = ContextCompat.getDrawable(activity, drawableId);
        int originIconWidth = src.getIntrinsicWidth();
        int originIconHeight = src.getIntrinsicHeight();

        ImageView launchImageView = new ImageView(activity);
        launchImageView.setImageDrawable(src);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        // Example: a 300×300 px intrinsic icon at density 3.0 gives 100×100, which becomes the
        // view's width, height and maximum bounds.
        int scaledWidth = (int) (originIconWidth / dm.density);
        int scaledHeight = (int) (originIconHeight / dm.density);


        launchImageView.setAdjustViewBounds(true);
        launchImageView.setMaxWidth(scaledWidth);
        launchImageView.setMaxHeight(scaledHeight);

        WindowManager.LayoutParams imageLayout = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        imageLayout.width = scaledWidth;
        imageLayout.height = scaledHeight;
        launchImageView.setLayoutParams(imageLayout);

        //允许图片缩放到屏幕相同比例大小
        float scaleX = dm.widthPixels / 720f;
        float scaleY = dm.heightPixels / 1280f;
        // Scales against a 720×1280 reference and takes the smaller ratio so the icon fits both
        // axes. Example: a 1080×2340 screen gives min(1.5, 1.83) = 1.5, so 100 px is drawn as 150
        // px; the scale changes only drawing, not layout size.
        float scale = Math.min(scaleX, scaleY);
        launchImageView.setScaleX(scale);
        launchImageView.setScaleY(scale);

        launchLayoutView.addView(launchImageView);

        // Only the icon fades in; the white background appears at once.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(launchViewFadeInTime);
        animation.setFillAfter(true);
        launchImageView.startAnimation(animation);
    }

    /**
     * 记录日志后通过Activity启动，intent为空时忽略
     */
    public static void safeStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is logged but not launched; a non-null intent is passed straight to
        // Activity.startActivity.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * 记录日志后通过Context启动，intent为空时忽略
     */
    public static void safeStartActivityFromContext(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
