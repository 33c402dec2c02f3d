/*
 * Starts the game's SDK layers in a fixed order when the process starts. SfSdkManager is
 * initialised and then set up. ThirdSDKMgr then gets the plug-in class list, is told whether the
 * build is debuggable, and finally receives the application-create event.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.obreza.sdk.GeneralSDK;
import com.obreza.sdk.JSExceptionReport;
import com.obreza.sdk.ThirdSDKMaxAD;
import com.obreza.sdk.ThirdSDKMgr;
import com.obreza.sdk.ThirdSDKSofish;
import com.obreza.sdk.notification.NotificationMgr;
import com.sf.sdk.app.SfSdkManager;

/**
 * The game's Application: starts the SDK, then creates the game's plug-ins and tells them the
 * application is up.
 */
public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SfSdkManager.init(this);
        SfSdkManager.setup(this);
        // FLAG_DEBUGGABLE is the manifest's debuggable bit, so isDebug is true only for debuggable
        // builds; mgr.init gets this value.
        boolean isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        ThirdSDKMgr mgr = ThirdSDKMgr.getInstance();
        mgr.register(new Class<?>[]{GeneralSDK.class, ThirdSDKSofish.class, ThirdSDKMaxAD.class,
                NotificationMgr.class, JSExceptionReport.class});
        mgr.init(isDebug);
        mgr.onApplicationCreate(this);
    }
}
