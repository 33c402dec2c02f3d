/*
 * Static entry points that tie the SDK to the Application lifecycle. setup keeps the Application
 * for getApplication, attaches it to GameSdk and logs versions on the calling thread. It starts
 * config and plugin loading and device info on background threads, then initializes the review
 * helper without waiting. init starts the logger and enables lifecycle tracking, and shutdown
 * releases both.
 */
package com.sf.sdk.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import sdk.core.GameSdk;
import sdk.core.SdkHelper;

import util.DeviceInfo;

import lifecycle.LifecycleManager;

import app.logger.Logger;
import app.config2.AppConfig;
import core.SdkCore;
import plugin.PluginRegistry;
import login.ui.CommonUtils;
import thread.ThreadUtils;

public class SfSdkManager {
	private static Application application;

	public static void setup(Application app) {
		application = app;
		GameSdk.getInstance().attachApplication(application);
		Logger.info("SFSDK", "The sdk version is " + CommonUtils.getSdkVersion() + ", platform is " + SdkCore.getInstance().getPlatformName() + ".");
		
		// The two background tasks have no ordering between them. Within this one, the cached
		// config is applied, when present, before the plugins initialize.
		ThreadUtils.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				AppConfig config = SdkHelper.getCachedAppConfig();
				if (config != null) {
					SdkCore.getInstance().setAppConfig(config);
				}
				PluginRegistry.getInstance().init(app);
			}
		});
		
		ThreadUtils.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				DeviceInfo.init(app);
			}
		});
		
		GameSdk.getInstance().getReviewHelper().init(app);
	}

	public static void init(Context context) {
		Logger.init(context);
        LifecycleManager.getInstance().setEnabled(true);
	}

	public static void onConfigurationChanged(Configuration newConfig) {
	}

	public static void shutdown(Application app) {
		Logger.release();
        LifecycleManager.getInstance().release();
	}

	public static Application getApplication() {
		return application;
	}
}
