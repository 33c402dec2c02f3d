package app.sdk;

import model.PayRecord;
import model.UserInfo;

/**
 * 登录、注销、支付等事件监听
 */
public interface SdkEventListener {
    /**
     * 初始化成功
     */
    void onInitSuccess();

    /**
     * 初始化失败
     *
     * @param code 错误码
     * @param message 错误消息
     */
    void onInitFailed(int code, String message);


    /**
     * 登录成功
     *
     * @param userInfo 用户信息
     */
    void onLoginSuccess(UserInfo userInfo);

    /**
     * 登录失败
     *
     * @param code 错误码
     * @param message 错误消息
     */
    void onLoginFailed(int code, String message);

    /**
     * 已退出登陆
     */
    void onLogout();

    /**
     * 已注销
     */
    void onDeleted();

    /**
     * 绑定成功
     *
     * @param userInfo 用户信息
     */
    void onLinkSuccess(UserInfo userInfo);

    /**
     * 绑定失败
     *
     * @param code 错误码
     * @param message 错误消息
     */
    void onLinkFailed(int code, String message);

    /**
     * 支付成功
     *
     * @param payRecord 充值记录
     */
    void onPaymentSuccess(PayRecord payRecord);

    /**
     * 支付失败
     *
     * @param code 错误码
     * @param message 错误消息
     */
    void onPaymentFailed(int code, String message);

    /**
     * 退出游戏
     */
    void onExitGame();
}
