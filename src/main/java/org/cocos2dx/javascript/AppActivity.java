/*
 * Forwards each activity callback to ThirdSDKMgr after the engine has handled it, and sends launch
 * and new-intent links to DeepLinkManager. The super call comes first in every lifecycle method,
 * so the engine is set up before the plug-ins see onCreate. Back and key events reverse this
 * order, letting the plug-ins act before the activity does.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obreza.sdk.ThirdSDKMgr;

import app.deeplink.DeepLinkManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs in Cocos2dxActivity, and every lifecycle call is handed to
 * the plug-ins registered with ThirdSDKMgr.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThirdSDKMgr.getInstance().onActivityCreate(this, savedInstanceState);
        // Runs after the plug-ins' onActivityCreate; a launch without a data URI dispatches
        // nothing.
        handleDeepLink(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ThirdSDKMgr.getInstance().onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ThirdSDKMgr.getInstance().onActivityRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThirdSDKMgr.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ThirdSDKMgr.getInstance().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ThirdSDKMgr.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThirdSDKMgr.getInstance().onActivityDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ThirdSDKMgr.getInstance().onActivityNewIntent(this, intent);
        // A link that arrives while the activity already exists comes through here instead of
        // onCreate; getIntent still returns the old intent, since setIntent is not called.
        handleDeepLink(intent);
    }

    /**
     * The link the game was opened with goes to the SDK's deep link listener.
     */
    private static void handleDeepLink(Intent intent) {
        // getDataString is only read when getData is non-null, so intents without a URI, such as a
        // plain launcher start, are ignored.
        if (intent != null && intent.getData() != null) {
            DeepLinkManager.dispatch(intent.getDataString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ThirdSDKMgr.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ThirdSDKMgr.getInstance().onActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThirdSDKMgr.getInstance().onActivityConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ThirdSDKMgr.getInstance().onActivitySaveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ThirdSDKMgr.getInstance().onActivityRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Plug-ins are told before super.onBackPressed, which may finish the activity.
        ThirdSDKMgr.getInstance().onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * A plug-in answering false takes the key (GeneralSDK does so for BACK, which it sends to JS),
     * so the activity does not handle it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the plug-ins return true, the event goes on to normal dispatch; when they return
        // false, this returns true and marks it handled, so a BACK key they claim never reaches
        // onBackPressed or the views.
        if (!ThirdSDKMgr.getInstance().onActivityDispatchKeyEvent(this, event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
