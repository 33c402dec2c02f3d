package app.sdk;

/**
 * 没有返回值的回调接口
 */
public interface VoidCallback {

    /**
     * 成功回调
     */
    void onSuccess();

    /**
     * 失败回调
     *
     * @param code 错误码
     * @param message 错误消息
     */
    void onFailed(int code, String message);
}
