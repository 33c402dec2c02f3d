/*
 * Registers itself as the engine's script exception reporter when the activity is created. It
 * sends each new backtrace to SdkFacade as a js_exception event with a traceback property, posted
 * on the UI thread.
 */
package com.obreza.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import app.sdk.SdkFacade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;

public class JSExceptionReport extends BaseThirdSDK implements Cocos2dxHelper.Cocos2dxExceptionReporter {
    protected Set<Integer> exceptionRecord = new HashSet<>();

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);
        Cocos2dxHelper.setCocos2dxExceptionReporter(this);
    }

    @Override
    public void reportException(String msg, String backtrace) {
        // The backtrace's String hash is the key for skipping repeats. The set is never cleared,
        // so each distinct hash is sent once per instance, and two different traces with equal
        // hashes share one report.
        Integer traceId = backtrace.hashCode();
        Log.d("JSExceptionReport", "reportException: " + traceId + exceptionRecord.contains(traceId));
        if (!exceptionRecord.contains(traceId)) { //--检查该错误是否已有同类触发，如有，则不上报，避免短期内大量重复请求上报相同错误堆栈
            exceptionRecord.add(traceId);
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("traceback", backtrace);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkFacade.getInstance().trackEvent("ThinkingData", "js_exception", properties);
                }
            });
        }
    }
}
