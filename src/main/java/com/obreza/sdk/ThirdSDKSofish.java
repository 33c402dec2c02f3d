/*
 * Connects the Cocos JavaScript layer to an account, payment, analytics and translation SDK.
 * onSDKAdd subscribes one handler per request event on EventDispatcher. Each handler reads its
 * JsonValue parameters, calls SdkFacade, Translator or TDAnalytics, and returns 0, or -1 for an
 * unmapped role data point. Answers come back later through the SdkEventListener and
 * LocaleCurrencyListener methods and two ResultCallback2 fields, which turn SDK objects into JSON
 * strings and push them to JS with EventDispatcher.sendEventToNative. Three pieces of state are
 * shared across calls: initCode, written by the init callbacks and read by login;
 * productDetailsMap, filled by onLocaleCurrency and read by queryProductDetails; and eventIds,
 * filled by onSDKAdd and emptied by onSDKRemove.
 */
package com.obreza.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import com.obreza.sdk.notification.NotificationUtils;

import app.sdk.LocaleCurrencyListener;
import app.sdk.ResultCallback;
import app.sdk.ResultCallback2;
import app.sdk.SdkEventListener;
import app.sdk.SdkFacade;
import app.translation.Translator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import json.JsonParser;
import json.JsonValue;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import model.GameSubmitData;
import model.LogEntry;
import model.PayRecord;
import model.ProductDetail;
import model.UserInfo;

public class ThirdSDKSofish extends BaseThirdSDK implements SdkEventListener, LocaleCurrencyListener {

    /**
     * States of the facade init; initCode starts at DO_NOT and, in this class, only onInitSuccess
     * and onInitFailed change it, so login treats both DO_NOT and INIT_FAIL as not ready.
     */
    public enum SDKInitCode {
        DO_NOT,
        INIT_FAIL,
        INIT_SUCCESS,
        ;
    }

    /**
     * sdk的初始化状态码
     */
    protected SDKInitCode initCode = SDKInitCode.DO_NOT;

    /**
     * Latest product details keyed by product id; empty until onLocaleCurrency runs and replaces
     * the whole content, so a QUERY_PRODUCT_DETAILS request before then sends back an empty list.
     */
    protected Map<String, ProductDetail> productDetailsMap = new HashMap<>();

    /** Ids of the bus handlers onSDKAdd registered. */
    private final List<Long> eventIds = new ArrayList<>();

    /** True while the one user refresh for a missing country code runs. */
    private boolean refreshingCountry;

    /**
     * 分析报告用途
     */
    public enum ReportWay {
        /**
         * Each value is the exact string reportEvent compares with the "way" parameter; any other
         * string makes reportEvent track nothing.
         */
        FIREBASE("FIREBASE"),
        APPS_FLYER("APPS_FLYER"),
        THINKING_DATA("THINKING_DATA"),
        ;

        protected String value;

        ReportWay(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    /**
     * Role data points accepted as "roleDataPoint"; reportRoleInfo maps SIGN, LOGIN, LEVEL_UP and
     * EXIT_GAME to submit types 1 to 4, while LOGOUT has no mapping and so ends with -1 like an
     * unknown string.
     */
    public enum ReportRoleInfoPoint {
        SIGN("SIGN"),
        LOGIN("LOGIN"),
        LOGOUT("LOGOUT"),
        LEVEL_UP("LEVEL_UP"),
        EXIT_GAME("EXIT_GAME"),
        ;

        protected String value;

        ReportRoleInfoPoint(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

    }

    public ThirdSDKSofish() {
    }

    /**
     * 登录账户
     */
    protected Integer login(JsonValue params) {
        Log.d("SofishSDK", "login");
        // Compares the string forms of the enum; any state other than INIT_SUCCESS starts init
        // instead, and the login itself is not retried here, so logging in takes another LOGIN
        // request after ON_ACCOUNT_SDK_INIT_SUCCESS.
        if (!initCode.toString().equals(SDKInitCode.INIT_SUCCESS.toString())) {
            return init(params);
        }
        SdkFacade.getInstance().login(activity);
        return 0;
    }

    /**
     * 登出（退出）账户
     */
    protected Integer logout(JsonValue params) {
        Log.d("SofishSDK", "logout");
        SdkFacade.getInstance().logout(activity);
        return 0;
    }

    /**
     * 授权
     */
    protected Integer authorize(JsonValue params) {
        Log.d("SofishSDK", "authorize");
        // Answers success at once, with no SDK call and no check.
        EventDispatcher.sendEventToNative(NativeEvent.ON_AUTHORIZE_SUCCESS.toString());
        return 0;
    }

    /**
     * 购买商品
     */
    protected Integer purchase(JsonValue params) {
        Log.d("SofishSDK", "purchase");
        // Every field is copied as a string straight from the JS parameters with no check;
        // onPaymentSuccess later reports the CP order id of the record it receives under the same
        // "orderID" key. The 0 returned only means the request was handed to the facade.
        PayRecord payRecord = new PayRecord();
        String productId = params.getString("productID");
        payRecord.setPrice(params.getString("productPrice"));
        payRecord.setCurrency(params.getString("currency"));
        payRecord.setProductId(productId);
        payRecord.setProductName(params.getString("productName"));
        payRecord.setProductDesc(params.getString("productDesc"));
        payRecord.setServerId(params.getString("serverID"));
        payRecord.setServerName(params.getString("serverName"));
        payRecord.setRoleId(params.getString("roleID"));
        payRecord.setRoleName(params.getString("roleName"));
        payRecord.setRoleLevel(params.getString("roleLevel"));
        payRecord.setVip(params.getString("roleVipLevel"));
        payRecord.setCpOrderId(params.getString("orderID"));
        payRecord.setPayNotifyUrl(params.getString("payNotifyUrl"));
        SdkFacade.getInstance().pay(activity, payRecord);
        return 0;
    }

    /**
     * 初始化SDK
     */
    protected Integer init(JsonValue params) {
        Log.d("SofishSDK", "init");
        // Registers this object as the facade listener; onActivityCreate makes the same call at
        // startup, and login calls this method again whenever initCode is not INIT_SUCCESS.
        SdkFacade.getInstance().init(activity, this);
        return 0;
    }

    /**
     * 账户绑定
     */
    protected Integer linkAccount(JsonValue params) {
        Log.d("SofishSDK", "linkAccount");
        SdkFacade.getInstance().linkAccount(activity);
        return 0;
    }

    /**
     * 切换账户
     */
    protected Integer switchAccount(JsonValue params) {
        Log.d("SofishSDK", "switchAccount");
        SdkFacade.getInstance().switchAccount(activity);
        return 0;
    }

    /**
     * 打开用户中心窗口
     */
    protected Integer openUserCenter(JsonValue params) {
        Log.d("SofishSDK", "openUserCenter");
        SdkFacade.getInstance().userCenter(activity);
        return 0;
    }

    /**
     * 查询商品具体信息
     */
    protected Integer queryProductDetails(JsonValue params) {
        Log.d("SofishSDK", "queryProductDetails");
        // Answers from the cache only, without asking the SDK; entries carry the same four keys as
        // in onLocaleCurrency, but their order follows HashMap iteration, not the order the SDK
        // delivered them in.
        List<Map<String, String >> productList = new ArrayList<>();
        productDetailsMap.forEach((productId, detail)-> {
            Map<String, String> product = new HashMap<>();
            product.put("productId", detail.getProductId());
            product.put("price", detail.getFormattedPrice());
            product.put("currency", detail.getCurrency());
            product.put("productType", detail.getProductType());
            productList.add(product);
        });
        String productListJsonString = JsonParser.toJson(productList);
        EventDispatcher.sendEventToNative(NativeEvent.ON_PURCHASE_PRODUCT_DETAILS.toString(), productListJsonString);
        return 0;
    }

    /**
     *  上报事件
     */
    protected Integer reportEvent(JsonValue params) {
        // Example: way "APPS_FLYER" calls trackEvent with the name "AppsFlyer". An unknown or
        // missing way matches no branch, so nothing is tracked and 0 is still returned; missing
        // properties become an empty map first.
        String way = params.getString("way");
        String event = params.getString("event");
        Map<String, String > properties = params.getMap("properties");
        if (Objects.isNull(properties)) {
            properties = new HashMap<>();
        }
        if (ReportWay.FIREBASE.toString().equals(way)) {
            SdkFacade.getInstance().trackEvent("Firebase", event, properties);
        } else if (ReportWay.APPS_FLYER.toString().equals(way)) {
            SdkFacade.getInstance().trackEvent("AppsFlyer", event, properties);
        } else if (ReportWay.THINKING_DATA.toString().equals(way)) {
            SdkFacade.getInstance().trackEvent("ThinkingData", event, properties);
        }
        return 0;
    }

    /**
     * 上报角色信息
     */
    protected Integer reportRoleInfo(JsonValue params) {
        // Example: roleDataPoint "LEVEL_UP" gives submit type 3; "LOGOUT" or any unknown value
        // returns -1 before a GameSubmitData is built, so nothing is submitted.
        Integer roleDataPoint;
        String point = params.getString("roleDataPoint");
        if (ReportRoleInfoPoint.SIGN.toString().equals(point)) {
            roleDataPoint = 1;
        } else if (ReportRoleInfoPoint.LOGIN.toString().equals(point)) {
            roleDataPoint = 2;
        } else if (ReportRoleInfoPoint.LEVEL_UP.toString().equals(point)) {
            roleDataPoint = 3;
        } else if (ReportRoleInfoPoint.EXIT_GAME.toString().equals(point)) {
            roleDataPoint = 4;
        } else {
            return -1;
        }
        GameSubmitData submitData = new GameSubmitData();
        submitData.setSubmitType(roleDataPoint);
        submitData.setServerId(params.getString("serverID"));
        submitData.setServerName(params.getString("serverName"));
        submitData.setRoleId(params.getString("roleID"));
        submitData.setRoleName(params.getString("roleName"));
        submitData.setRoleLevel(params.getString("roleLevel"));
        submitData.setVip(params.getString("roleVipLevel"));
        // Both times are read with getLong, in whatever unit the JS side sends them.
        submitData.setCreateTime(params.getLong("roleCreateTime"));
        submitData.setLastLevelUpTime(params.getLong("roleLastLevelUpTime"));
        SdkFacade.getInstance().submit(activity, submitData);
        return 0;
    }

    /**
     * 上报角色自定义属性，此方法设置的属性对应的值（后面的值无法覆盖前面的值）：
     * 如果属性已存在时则忽略；否则新建该属性
     */
    protected Integer reportRoleOnceProperties(JsonValue params) {
        // Copies every top-level parameter into a JSONObject. If a put throws, the loop stops but
        // finally still sends the entries copied so far; an empty object skips the TDAnalytics
        // call entirely.
        JSONObject event = new JSONObject();
        try {
            for (Map.Entry<String, Serializable> e : params.entrySet()) {
                event.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (event.length() > 0) {
                TDAnalytics.userSetOnce(event);
            }
        }
        return 0;
    }

    /**
     * 上报角色自定义属性，此方法设置的属性对应的值（后面的值会将前面的值进行覆盖）：
     * 属性存在时，则会覆盖；否则新建该属性
     */
    protected Integer reportRoleProperties(JsonValue params) {
        // Same copy and partial-send rules as reportRoleOnceProperties; only the TDAnalytics call,
        // userSet, differs.
        JSONObject event = new JSONObject();
        try {
            for (Map.Entry<String, Serializable> e : params.entrySet()) {
                event.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (event.length() > 0) {
                TDAnalytics.userSet(event);
            }
        }
        return 0;
    }

    /**
     * 上报公共属性，每个事件都会带上这些属性。
     * 此方法设置的属性对应的值（后面的值会将前面的值进行覆盖）：
     * 属性存在时，则会覆盖；否则新建该属性
     */
    protected Integer reportRoleSuperProperties(JsonValue params) {
        // Same copy and partial-send rules again, sent with setSuperProperties.
        JSONObject event = new JSONObject();
        try {
            for (Map.Entry<String, Serializable> e : params.entrySet()) {
                event.put(e.getKey(), e.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (event.length() > 0) {
                TDAnalytics.setSuperProperties(event);
            }
        }
        return 0;
    }

    /**
     * 游戏预约
     */
    protected Integer preRegistration(JsonValue params) {
        Log.d("SofishSDK", "preRegistration");
        // The outcome arrives through this callback: success forwards the SDK's result string,
        // failure forwards only the message and drops errorCode.
        SdkFacade.getInstance().preRegistration(activity, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                EventDispatcher.sendEventToNative(NativeEvent.ON_PRE_REGISTER_SUCCESS.toString(), result);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                EventDispatcher.sendEventToNative(NativeEvent.ON_PRE_REGISTER_FAIL.toString(), message);
            }
        });
        return 0;
    }

    /**
     * 一键评分
     */
    protected Integer quickScoreApp(JsonValue params) {
        Log.d("SofishSDK", "quickScoreApp");
        // The review result is only logged; no event is sent to JS for it.
        SdkFacade.getInstance().launchInAppReview(activity, new ResultCallback2<Boolean>() {
            @Override
            public void onResult(Boolean response) {
                Log.d("SofishSDK", "quickScoreApp result: " + response);
            }
        });
        return 0;
    }

    /**
     * 查询文本语种
     */
    protected Integer queryTextLanguage(JsonValue params) {
        Log.d("SofishSDK", "queryTextLanguage");
        // The text arrives Base64 encoded; it is decoded for detection, but the reply carries the
        // original encoded string, so JS can match the answer to the request by the text it sent.
        String base64Text = params.getString("text");
        String text = Base64String.decode(base64Text);
        Translator.getInstance().detectLanguage(text, new ResultCallback2<String>() {
            @Override
            public void onResult(String languageCode) {
                Map<String, String> result = new HashMap<>();
                result.put("text", base64Text);
                result.put("languageCode", languageCode);
                String resultString = JsonParser.toJson(result);
                EventDispatcher.sendEventToNative(NativeEvent.ON_QUERY_TEXT_LANGUAGE.toString(), resultString);
            }
        });
        return 0;
    }

    /**
     * 翻译文本
     */
    protected Integer translate(JsonValue params) {
        Log.d("SofishSDK", "translate");
        String base64Text = params.getString("text");
        String text = Base64String.decode(base64Text);
        // A dstLanguage key picks the target language, otherwise translateToLocale is used. No
        // reply is sent from this method; ON_TRANSLATE_RESULT is sent by translateListener, which
        // onActivityCreate sets as the Translator callback.
        if (params.containsKey("dstLanguage")) {
            String dstLanguage = params.getString("dstLanguage");
            Translator.getInstance().translate(text, dstLanguage);
        } else {
            Translator.getInstance().translateToLocale(text);
        }
        return 0;
    }

    /**
     * 打开问卷调查
     */
    protected Integer openQuestionnaire(JsonValue params) {
        // No reply is sent from here; ON_QUESTIONNAIRE_STATUS is sent by questionnaireListener,
        // which onActivityCreate sets on the facade.
        SdkFacade.getInstance().openQuestionnaire(activity);
        return 0;
    }

    @Override
    public void onSDKAdd(boolean isDebug) {
        super.onSDKAdd(isDebug);
        // Eighteen request events are bound, one handler each; every handler receives the event's
        // JsonValue and returns an Integer.
        EventDispatcher eventDispatcher = EventDispatcher.getInstance();
        // The ids let onSDKRemove take every handler off again.
        eventIds.add(eventDispatcher.on(NativeEvent.LOGIN.toString(), this::login));
        eventIds.add(eventDispatcher.on(NativeEvent.LOGOUT.toString(), this::logout));
        eventIds.add(eventDispatcher.on(NativeEvent.AUTHORIZE.toString(), this::authorize));
        eventIds.add(eventDispatcher.on(NativeEvent.PURCHASE.toString(), this::purchase));
        eventIds.add(eventDispatcher.on(NativeEvent.QUERY_PRODUCT_DETAILS.toString(), this::queryProductDetails));
        eventIds.add(eventDispatcher.on(NativeEvent.LINK_ACCOUNT.toString(), this::linkAccount));
        eventIds.add(eventDispatcher.on(NativeEvent.SWITCH_ACCOUNT.toString(), this::switchAccount));
        eventIds.add(eventDispatcher.on(NativeEvent.OPEN_USER_CENTER.toString(), this::openUserCenter));
        eventIds.add(eventDispatcher.on(NativeEvent.REPORT_EVENT.toString(), this::reportEvent));
        eventIds.add(eventDispatcher.on(NativeEvent.REPORT_ROLE_INFO.toString(), this::reportRoleInfo));
        eventIds.add(eventDispatcher.on(NativeEvent.REPORT_ROLE_PROPERTIES.toString(), this::reportRoleProperties));
        eventIds.add(eventDispatcher.on(NativeEvent.REPORT_ROLE_ONCE_PROPERTIES.toString(), this::reportRoleOnceProperties));
        eventIds.add(eventDispatcher.on(NativeEvent.REPORT_ROLE_SUPER_PROPERTIES.toString(), this::reportRoleSuperProperties));
        eventIds.add(eventDispatcher.on(NativeEvent.PRE_REGISTER.toString(), this::preRegistration));
        eventIds.add(eventDispatcher.on(NativeEvent.QUICK_SCORE_APP.toString(), this::quickScoreApp));
        eventIds.add(eventDispatcher.on(NativeEvent.TRANSLATE.toString(), this::translate));
        eventIds.add(eventDispatcher.on(NativeEvent.QUERY_TEXT_LANGUAGE.toString(), this::queryTextLanguage));
        eventIds.add(eventDispatcher.on(NativeEvent.OPEN_QUESTIONNAIRE.toString(), this::openQuestionnaire));
    }

    @Override
    public void onSDKRemove(boolean isDebug) {
        super.onSDKRemove(isDebug);
        EventDispatcher eventDispatcher = EventDispatcher.getInstance();
        for (Long id : eventIds) {
            eventDispatcher.offById(id);
        }
        // Clearing after the loop lets a later onSDKAdd start with an empty list instead of
        // keeping ids that were already removed.
        eventIds.clear();
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);
        // 处理通知推送
        if (NotificationUtils.isNotificationIntent(activity.getIntent())) {
            // A null result is skipped, so the push event is tracked only when notification data
            // was found.
            Map<String, String> data = NotificationUtils.getNotificationInfo(activity.getIntent().getExtras());
            if (!Objects.isNull(data)) {
                SdkFacade.getInstance().trackEvent("push", data);
            }
        }
        // 初始化SDK Facade并设置监听器
        SdkFacade.getInstance().init(this.activity, this);
        SdkFacade.getInstance().setLocaleCurrencyListener(this);
        SdkFacade.getInstance().setQuestionnaireListener(questionnaireListener);
        SdkFacade.getInstance().setDebugMode(isDebug);
        // Translator is set up here and not in onSDKAdd, so TRANSLATE and QUERY_TEXT_LANGUAGE
        // requests handled before onActivityCreate run on a Translator that has not had init or
        // setCallback from this class.
        Translator.getInstance().init();
        Translator.getInstance().setCallback(translateListener);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        super.onActivityDestroy(activity);
        // Releases the facade when the activity goes away; the event handlers stay registered
        // until onSDKRemove.
        SdkFacade.getInstance().destroy();
    }

    @Override
    public void onInitFailed(int errorCode, String message) {
        Log.d("SofishSDK", "onInitFailed");
        // After a failure the next LOGIN request calls init again instead of logging in. Only the
        // message reaches JS, under the "message" key; errorCode is dropped.
        initCode = SDKInitCode.INIT_FAIL;
        Map<String, String> respInitFail = new HashMap<>();
        respInitFail.put("message", message);
        String respInitFailStr = JsonParser.toJson(respInitFail);
        EventDispatcher.sendEventToNative(NativeEvent.ON_ACCOUNT_SDK_INIT_FAIL.toString(), respInitFailStr);
    }

    @Override
    public void onInitSuccess() {
        Log.d("SofishSDK", "onInitSuccess");
        // From here on a LOGIN request goes straight to the facade login.
        initCode = SDKInitCode.INIT_SUCCESS;
        EventDispatcher.sendEventToNative(NativeEvent.ON_ACCOUNT_SDK_INIT_SUCCESS.toString());
    }

    @Override
    public void onLoginFailed(int errorCode, String message) {
        // Also reached when the country-code refresh in onLoginSuccess fails, so JS sees that case
        // as a login failure.
        Map<String, String> errorMsg = new HashMap<>();
        errorMsg.put("message", message);
        String errorMsgStr = JsonParser.toJson(errorMsg);
        Log.d("SofishSDK", "onLoginFailed" + errorMsgStr);
        EventDispatcher.sendEventToNative(NativeEvent.ON_LOGIN_FAIL.toString(), errorMsgStr);
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo) {
        // A missing country code triggers one refresh, then this method runs again with the
        // refreshed user and sends ON_LOGIN_SUCCESS whatever its country code is.
        if (TextUtils.isEmpty(userInfo.getCountryCode()) && !refreshingCountry) {
            refreshingCountry = true;
            // 重新获取用户信息
            SdkFacade.getInstance().refreshUser(new ResultCallback<UserInfo>() {
                @Override
                public void onSuccess(UserInfo refreshedUserInfo) {
                    // refreshingCountry is still true during this nested call, so it skips a
                    // second refresh and sends ON_LOGIN_SUCCESS even if the country code is still
                    // empty; the flag is cleared only afterwards.
                    onLoginSuccess(refreshedUserInfo);
                    refreshingCountry = false;
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    // Cleared before reporting, so a later login with an empty country code can
                    // trigger a refresh again.
                    refreshingCountry = false;
                    onLoginFailed(errorCode, errorMessage);
                }
            });
            return;
        }
        // accountType goes through String.valueOf so the map holds only strings; countryCode can
        // still be empty here on the refresh path.
        Map<String, String> resp = new HashMap<>();
        resp.put("userID", userInfo.getUid());
        resp.put("tokenID", userInfo.getToken());
        resp.put("accountType", String.valueOf(userInfo.getAccountType()));
        resp.put("countryCode", userInfo.getCountryCode());
        String respStr = JsonParser.toJson(resp);
        Log.d("SofishSDK", "onLoginSuccess:" + respStr);
        EventDispatcher.sendEventToNative(NativeEvent.ON_LOGIN_SUCCESS.toString(), respStr);
        // 检查账号是否需要退款
        SdkFacade.getInstance().checkRefund(activity);
    }

    @Override
    public void onLogout() {
        Log.d("SofishSDK", "onLogout:");
        EventDispatcher.sendEventToNative(NativeEvent.ON_LOGOUT_SUCCESS.toString());
    }

    @Override
    public void onLinkFailed(int errorCode, String message) {
        Map<String, String> errorMsg = new HashMap<>();
        errorMsg.put("message", message);
        String resp = JsonParser.toJson(errorMsg);
        Log.d("SofishSDK", "onLinkFailed:" + resp);
        EventDispatcher.sendEventToNative(NativeEvent.ON_LINK_ACCOUNT_FAIL.toString(), resp);
    }

    @Override
    public void onLinkSuccess(UserInfo userInfo) {
        // Builds the same four-key payload as onLoginSuccess, but without the country-code refresh
        // or the refund check.
        Map<String, String> resp = new HashMap<>();
        resp.put("userID", userInfo.getUid());
        resp.put("tokenID", userInfo.getToken());
        resp.put("accountType", String.valueOf(userInfo.getAccountType()));
        resp.put("countryCode", userInfo.getCountryCode());
        String respStr = JsonParser.toJson(resp);
        Log.d("SofishSDK", "onLinkSuccess:" + respStr);
        EventDispatcher.sendEventToNative(NativeEvent.ON_LINK_ACCOUNT_SUCCESS.toString(), respStr);
    }

    @Override
    public void onPaymentFailed(int errorCode, String message) {
        // As with the other failure callbacks, errorCode is not passed on; only the message goes
        // to JS.
        Map<String, String> errorMsg = new HashMap<>();
        errorMsg.put("message", message);
        String errorMsgStr = JsonParser.toJson(errorMsg);
        EventDispatcher.sendEventToNative(NativeEvent.ON_PURCHASE_FAIL.toString(), errorMsgStr);
    }

    @Override
    public void onPaymentSuccess(PayRecord payRecord) {
        Map<String, String> resp = new HashMap<>();
        // Only the CP order id and product id go back; price and the other PayRecord fields are
        // not reported.
        resp.put("orderID", payRecord.getCpOrderId());
        resp.put("productID", payRecord.getProductId());
        String respStr = JsonParser.toJson(resp);
        EventDispatcher.sendEventToNative(NativeEvent.ON_PURCHASE_SUCCESS.toString(), respStr);
    }

    @Override
    public void onDeleted() {
        Log.d("SofishSDK", "onDeleted:");
        EventDispatcher.sendEventToNative(NativeEvent.ON_DELETE_ACCOUNT.toString());
        // The event reaches JS on the GL thread 100 ms later; the application ends right after it.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> ((AppActivity) activity).runOnGLThread(Cocos2dxHelper::endApplication), 100);
    }

    @Override
    public void onExitGame() {
        Log.d("SofishSDK", "onExitGame:");
        // Only notifies JS; unlike onDeleted it does not end the application itself.
        EventDispatcher.sendEventToNative(NativeEvent.ON_EXIT_GAME.toString());
    }

    @Override
    public void onLocaleCurrency(List<ProductDetail> detailList) {
        // Clearing first means a product missing from the new list also drops out of the cache.
        // Example: if the SDK sends ids A and B, then later only B, a following
        // queryProductDetails returns only B.
        productDetailsMap.clear();
        List<Map<String, String>> productList = new ArrayList<>();
        for (int i = 0, size = detailList.size(); i < size; i++) {
            ProductDetail detail = detailList.get(i);
            Map<String, String> product = new HashMap<>();
            product.put("productId", detail.getProductId());
            product.put("price", detail.getFormattedPrice());
            product.put("currency", detail.getCurrency());
            product.put("productType", detail.getProductType());
            productList.add(product);
            // A duplicate product id appears twice in the list sent to JS, but the map keeps only
            // the last detail for it.
            productDetailsMap.put(detail.getProductId(), detail);
        }
        String productListJsonString = JsonParser.toJson(productList);
        EventDispatcher.sendEventToNative(NativeEvent.ON_PURCHASE_PRODUCT_DETAILS.toString(), productListJsonString);
    }

    /**
     * 翻译结果监听器：将翻译结果返回给cocos js层
     */
    protected ResultCallback2 translateListener = new ResultCallback2() {
        @Override
        public void onResult(Object o) {
            // Results that are not a LogEntry are ignored. The text and either the result or the
            // error message are Base64 encoded, matching the encoded text JS sends in; a failed
            // entry has a "message" key instead of "result".
            if (o instanceof LogEntry) {
                LogEntry entry = (LogEntry) o;
                Map<String, String> result = new HashMap<>();
                result.put("text", Base64String.encode(entry.getText()));
                if (entry.isSuccess()) {
                    result.put("result", Base64String.encode(entry.getResult()));
                } else {
                    result.put("message", Base64String.encode(entry.getError().getMessage()));
                }
                String resultJsonString = JsonParser.toJson(result);
                EventDispatcher.sendEventToNative(NativeEvent.ON_TRANSLATE_RESULT.toString(), resultJsonString);
            }
        }
    };

    /**
     * 问卷通知监听：将监听结果通知给cocos js层
     */
    protected ResultCallback2 questionnaireListener = new ResultCallback2() {
        @Override
        public void onResult(Object o) {
            // Anything other than a Boolean is ignored; a Boolean is sent to JS under the "status"
            // key.
            if (o instanceof Boolean) {
                Map<String, Boolean> entry = new HashMap<>();
                entry.put("status", (Boolean) o);
                String resultJsonString = JsonParser.toJson(entry);
                EventDispatcher.sendEventToNative(NativeEvent.ON_QUESTIONNAIRE_STATUS.toString(), resultJsonString);
            }
        }
    };


}
