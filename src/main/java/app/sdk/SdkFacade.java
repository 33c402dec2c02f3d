package app.sdk;

import android.app.Activity;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import model.AppsFlyerData;
import model.FacebookInviteData;
import model.FirebaseData;
import model.FloatMenuLocation;
import model.GameSubmitData;
import model.HuaweiData;
import model.InitParams;
import model.PayRecord;
import model.ShareContent;
import model.ThinkingData;
import sdk.core.GameSdk;

/**
 * SDK功能API
 */
public abstract class SdkFacade {

    /**
     * 获取对象实例
     *
     * @return 对象实例
     */
    public static SdkFacade getInstance() {
        // Every call goes to GameSdk.getInstance, and this class keeps no instance of its own. So
        // the concrete type, and whether callers share one object, are decided there. The androidx
        // @NonNull and @Nullable marks on this class's methods are lint hints only. Nothing here
        // checks them at run time, so implementations must still cope with a null passed where
        // @NonNull is declared.
        return GameSdk.getInstance();
    }

    /**
     * 初始化。
     * @param activity          游戏的启动Activity
     * @param sdkEventListener  监听回调接口
     */
    public abstract void init(@NonNull Activity activity, @NonNull SdkEventListener sdkEventListener);

    /**
     * 初始化。
     * @param activity          游戏的启动Activity
     * @param params            初始化参数
     * @param sdkEventListener  监听回调接口
     */
    public abstract void init(@NonNull Activity activity, @NonNull InitParams params, @NonNull SdkEventListener sdkEventListener);

    /**
     * 打开登录窗口
     * @param activity 游戏的启动Activity
     */
    public abstract void login(@NonNull Activity activity);

    /**
     * 用户退出
     * @param activity 游戏的启动Activity
     */
    public abstract void logout(@NonNull Activity activity);


    /**
     * 支付
     * @param activity  游戏的启动Activity
     * @param payRecord payRecord
     */
    public abstract void pay(@NonNull Activity activity, @NonNull PayRecord payRecord);


    /**
     * 打开用户中心
     * @param activity 游戏的启动Activity
     */
    public abstract void userCenter(@NonNull Activity activity);

    /**
     * 打开服务中心
     * @param activity 游戏的启动Activity
     */
    public abstract void service(@NonNull Activity activity);


    /**
     * 跳转游戏社群
     */
    public abstract void community(String name, @Nullable VoidCallback voidCallback);

    /**
     * 跳转游戏社群
     */
    public abstract void community(@NonNull Activity activity);

    /**
     * 查询是否支持跳转游戏社群
     * @return true支持、false不支持
     */
    public abstract boolean isCommunitySupported(String name);

    /**
     * 切换账号
     * @param activity  游戏的启动Activity
     */
    public abstract void switchAccount(@NonNull Activity activity);

    /**
     * 根据登录类型切换账号
     * @param activity  游戏的启动Activity
     * @param loginType 登录类型
     */
    public abstract void switchAccount(@NonNull Activity activity, int loginType);

    /**
     * 查看账号绑定信息
     * @param resultCallback    回调
     */
    public abstract void linkDetails(@Nullable ResultCallback resultCallback);

    /**
     * 绑定账号
     * @param activity 游戏的启动Activity
     */
    public abstract void linkAccount(@NonNull Activity activity);

    /**
     * 根据登录类型绑定账号
     * @param activity  游戏的启动Activity
     * @param loginType 登录类型
     */
    public abstract void linkAccount(@NonNull Activity activity, int loginType);


    /**
     * 查询用户信息
     */
    public abstract void queryProfile(@NonNull Activity activity, @Nullable ResultCallback resultCallback);

    /**
     * 刷新用户信息
     */
    public abstract void refreshUser(@Nullable ResultCallback resultCallback);

    /**
     * 打开本地浏览器
     * @param url   网站地址
     */
    public abstract void openBrowser(@NonNull String url);

    /**
     * 打开web-url
     * @param activity  游戏的启动Activity
     * @param title     网页标题
     * @param url       网页地址
     */
    public abstract void openWebUrl(@NonNull Activity activity, @Nullable String title, @NonNull String url);


    /**
     * 打开调查问卷
     */
    public abstract void openQuestionnaire(Activity activity);

    /**
     * 打开第三方支付
     */
    public abstract void openThirdPay(@NonNull PayRecord payRecord);

    /**
     * 设置问卷调查结果监听器
     */
    public abstract void setQuestionnaireListener(@Nullable ResultCallback2 resultCallback2);

    /**
     * 执行回调函数，接收第三方的支付结果
     */
    public abstract void checkThirdPay(@NonNull Activity activity, @Nullable ResultCallback2 resultCallback2);

    /**
     * 执行回调函数，接收第三方的退款结果
     */
    public abstract void checkRefund(@NonNull Activity activity);

    /**
     * 执行回调函数，接收第三方的退款结果
     */
    public abstract void checkRefund(@NonNull Activity activity, @Nullable ResultCallback2 resultCallback2);

    /**
     * 获取Deep Link回调,并监听回调
     */
    public abstract void setDeepLinkListener(@Nullable ResultCallback2 resultCallback2);


    /**
     * game submit角色上报、支付上报
     */
    public abstract void submit(@NonNull Activity activity, @NonNull GameSubmitData gameSubmitData);

    /**
     * game submit角色上报、支付上报
     */
    public abstract void submit(@NonNull Activity activity, @NonNull GameSubmitData gameSubmitData, @Nullable VoidCallback voidCallback);

    /**
     * 切换语言
     */
    public abstract void switchLanguage(@NonNull Activity activity, @NonNull String languageKey, String country);


    /**
     * 上报事件自定义。
     * @param name event名称
     * @param params event 参数，可为 null
     */
    public abstract void trackEvent(@NonNull String name, @Nullable Map<String, ?> params);


    /**
     * 上报事件自定义。
     * @param name        event名称
     * @param params      event 参数，可为 null
     * @param voidCallback 事件上报回调
     */
    public abstract void trackEvent(@NonNull String name, @Nullable Map<String, ?> params, @Nullable VoidCallback voidCallback);

    /**
     * 上报事件自定义。
     * @param name      event名称
     * @param eventName event类型
     * @param params    event参数
     */
    public abstract void trackEvent(String name, @NonNull String eventName, @Nullable Map<String, ?> params);

    /**
     * 上报事件自定义。
     * @param name      event名称
     * @param eventName event类型
     * @param params    event参数
     * @param voidCallback 事件上报回调
     */
    public abstract void trackEvent(String name, @NonNull String eventName, @Nullable Map<String, ?> params, @Nullable VoidCallback voidCallback);

    /**
     * 上报用户参数。
     * @param event 上传参数类型
     * @param name  上传名称
     * @param obj   名称对应的参数
     */
    public abstract void thinkingUserProperties(String event, @Nullable String name, @Nullable Object obj);

    /**
     * 完成新手教程
     * @param step 步骤
     * @param name 名称
     */
    public abstract void completeTutorial(@NonNull String step, @Nullable String name);

    /**
     * 邀请 Facebook 好友
     * @param activity     游戏的启动Activity
     * @param fbInviteData FacebookInviteData
     * @param resultCallback    回调
     */
    public abstract void inviteFacebookFriends(@NonNull Activity activity, @NonNull FacebookInviteData fbInviteData, @Nullable ResultCallback resultCallback);

    /**
     * 获取Facebook 好友
     * @param resultCallback    回调
     */
    public abstract void queryFacebookFriends(@Nullable ResultCallback resultCallback);


    /**
     * 分享到原生平台应用
     */
    public abstract void shareNative(@NonNull Activity activity, @NonNull ShareContent shareContent, @Nullable VoidCallback voidCallback);

    /**
     * 分享到某个社交平台
     */
    public abstract void sharePlatform(@NonNull Activity activity, @NonNull ShareContent shareContent, @Nullable VoidCallback voidCallback);

    /**
     * play games 登录
     */
    public abstract void googlePlayGamesSignIn(@NonNull Activity activity);

    /**
     * 游戏里自定义评分
     */
    public abstract void launchGameCustomReview(@FloatRange float ratingScore, @Nullable String reason, @Nullable ResultCallback2 resultCallback2);

    /**
     * 游戏里弹出google gp评分框
     */
    public abstract void launchInAppReview(@NonNull Activity activity, @Nullable ResultCallback2 resultCallback2);

    /**
     * 注册前预热
     */
    public abstract void preRegistration(@NonNull Activity activity, @Nullable ResultCallback voidCallback);

    /**
     * 所有第三方 SDK 资源释放
     */
    public abstract void destroy();


    /**
     * appsflyer 数据上报
     */
    public abstract AppsFlyerData getAppsFlyerData();

    /**
     * thinkingdata数据上报
     */
    public abstract ThinkingData getThinkingData();

    /**
     * firebase数据上报
     */
    public abstract FirebaseData getFirebaseData();

    /**
     * 华为上报
     */
    public abstract HuaweiData getHuaWeiData();

    /**
     * 删除账号
     */
    public abstract void deleteAccount(@NonNull Activity activity);

    /**
     * 获取设备ID
     */
    public abstract String getDeviceID();

    /**
     * SDK版本号
     */
    public abstract String getSdkVersion();

    /**
     * 广告ID
     */
    public abstract String getAdvertisingId();

    /**
     * 功能特征获取
     */
    public abstract boolean isFeatureSupported(@NonNull String name);

    /**
     * 获取平台名称
     */
    public abstract String getPlatformName();

    /**
     * Takes the login type as a plain int, as switchAccount and linkAccount do. This class defines
     * no constants for its values, so callers and implementations must agree on them. It takes no
     * Activity, unlike those two methods.
     */
    public abstract boolean isSocialLoginOpen(int type);

    /**
     * Null is allowed by the annotation, as with the other listener setters. This declaration does
     * not say whether passing null clears a listener set earlier.
     */
    public abstract void setFirebaseMessagingListener(@Nullable FirebaseMessagingListener firebaseMessagingListener);

    /**
     * 监听内购货币变更
     */
    public abstract void setLocaleCurrencyListener(@Nullable LocaleCurrencyListener localeCurrencyListener);

    /**
     * Unlike the neighbouring setters, this parameter has no nullness mark, so lint checks neither
     * null nor non-null here. Implementations should be prepared for either.
     */
    public abstract void setFloatMenuLocation(FloatMenuLocation floatMenuLocation);

    /**
     * Takes a plain boolean, so unlike the listener setters there is no null case to handle.
     */
    public abstract void setDebugMode(boolean debugMode);

    /**
     * 网络请求错误，设置Domain
     */
    public abstract String getGameServerDomainWhenOtherError(@NonNull String domain);

    /**
     * 网络请求错误，设置SSL-IP
     */
    public abstract List<String> getGameServerIpWhenSSLError(@NonNull String ip);

    /**
     * 网络请求错误，设置UnknownHost-IP
     */
    public abstract List<String> getGameServerIpWhenUnknownHost(@NonNull String ip);

    /**
     * 网络请求错误，设置静态资源Domain
     */
    public abstract String getGameStaticDomainWhenError(@NonNull String url);
}
