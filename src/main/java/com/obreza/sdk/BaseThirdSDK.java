package com.obreza.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * SDK基类，没有特殊事件时不需要覆盖
 * 父类的方法一定要先调用
 */
@Keep
public class BaseThirdSDK {

    //是否测试模式
    protected boolean isDebug = false;
    protected Application application = null;
    protected Activity activity = null;
    //SDK初始化状态
    protected SDKInitCode initCode = SDKInitCode.DO_NOT;
    //Android运行时权限申请回调请求码
    protected int permissionRequestCode = 1001;

    @Keep
    public enum SDKInitCode{
        DO_NOT,//未初始化
        INIT_FAIL,//初始化失败
        INIT_SUCCESS,//初始化成功
        INIT_WAITING//初始化等待
    }

    /**
     * 获取SharedPreferences
     * @return
     */
    protected SharedPreferences getSharePreferences() {
        // The file is named after the runtime subclass, so each SDK subclass gets its own
        // preferences. activity must already be set by onSDKPrivacyCheck or onActivityCreate,
        // otherwise this throws NullPointerException.
        return activity.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * Android运行时权限处理结果回调
     * @param activity
     * @param requestCode 请求码
     * @param permissions 所有申请的权限
     * @param grantResults 授权结果
     */
    public void onActivityRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored here. A single non-granted entry, or an
        // empty grantResults array (an interrupted request), sends the whole set to
        // onRequestPermissionFailed.
        if(permissionRequestCode == requestCode) {
            //检查授权结果
            int i,l;
            denied:
            {
                if (grantResults.length == 0) {
                    break denied;
                }
                for (i = 0, l = grantResults.length; i < l; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        break denied;
                    }
                }
                onRequestPermissionSuccess(activity, permissions);
                return;
            }
            onRequestPermissionFailed(activity, permissions);
        }
    }

    //运行时权限被拒绝
    protected void onRequestPermissionFailed(Activity activity, String[] permissions){

    }

    //运行时权限被拒绝，可重新申请
    protected void onRequestPermissionShouldShow(Activity activity, String permission){

    }

    //运行时权限处理完毕
    protected void onRequestPermissionSuccess(Activity activity, String[] permissions){

    }

    /**
     * 申请SDK调用所需要的权限
     * 如果SDK需要申请权限，调用在此处申请
     * @param activity
     * @param permissions 需要的权限
     */
    protected void requestSDKNeedPermissions(Activity activity, String[] permissions){
        // Only permissions still denied are requested, so the system dialog asks just for those.
        ArrayList<String> deniedPermissions = new ArrayList();
        for (String permission:permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(permission);
            }
        }
        if(deniedPermissions.size() > 0) {
            //申请权限
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), permissionRequestCode);
        }else {
            // When everything is already granted, success is reported at once with the full
            // original list and no dialog is shown.
            onRequestPermissionSuccess(activity, permissions);
        }
    }

    /**
     * SDK对象添加
     * @param isDebug
     */
    public void onSDKAdd(boolean isDebug){
        this.isDebug = isDebug;
    }

    /**
     * SDK对象移除
     * @param isDebug
     */
    public void onSDKRemove(boolean isDebug){

    }

    /**
     * 隐私政策检查
     * 游戏启动，在此之前需要注意activity为空
     * @param activity
     */
    public void onSDKPrivacyCheck(Activity activity){
        // This is the earliest point where activity is assigned. Subclasses that override it must
        // call super first, or activity stays null.
        this.activity = activity;
    }

    /**
     * Activity.onCreate
     * @param activity
     */
    public void onActivityCreate(Activity activity, Bundle savedInstanceState)
    {
        // This reassigns activity, so the field always holds the most recent Activity passed in.
        this.activity = activity;
    }

    /**
     * Activity.onDestroy
     * @param activity
     */
    public void onActivityDestroy(Activity activity)
    {

    }

    /**
     * Activity.onConfigurationChanged
     * @param activity
     * @param newConfig
     */
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig){

    }

    /**
     * Activity.onStart
     * @param activity
     */
    public void onActivityStart(Activity activity)
    {

    }

    /**
     * Activity.onStop
     * @param activity
     */
    public void onActivityStop(Activity activity)
    {

    }

    /**
     * Activity.onPause
     * @param activity
     */
    public void onActivityPause(Activity activity)
    {

    }

    /**
     * Activity.onResume
     * @param activity
     */
    public void onActivityResume(Activity activity)
    {

    }

    /**
     * Activity.onRestart
     * @param activity
     */
    public void onActivityRestart(Activity activity)
    {

    }

    /**
     * Activity.onSaveInstanceState
     * @param activity
     * @param outState
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    /**
     * Activity.onRestoreInstanceState
     * @param activity
     * @param savedInstanceState
     */
    public void onActivityRestoreInstanceState(Activity activity, Bundle savedInstanceState)
    {

    }
    /**
     * Activity.onNewIntent
     * @param activity
     * @param intent
     */
    public void onActivityNewIntent(Activity activity, Intent intent)
    {

    }

    /**
     * Activity.onBackPressed
     * @param activity
     */
    public void onActivityBackPressed(Activity activity)
    {

    }

    /**
     * Activity.dispatchKeyEvent
     * @param activity
     * @param event
     * @return 返回false将不在处理
     */
    public boolean onActivityDispatchKeyEvent(Activity activity, KeyEvent event)
    {
        // The default returns true, so the base class never stops key dispatch.
        return true;
    }

    /**
     * Activity.onActivityResult
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {

    }


    /**
     * application.onCreate
     * @param application
     */
    public void onApplicationCreate(Application application)
    {
        // application stays null until this runs. Overrides must call super to keep it set.
        this.application = application;
    }

    /**
     * application.onTerminate
     * @param application
     */
    public void onApplicationDestroy(Application application)
    {

    }
}
