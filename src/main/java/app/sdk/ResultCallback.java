package app.sdk;

/**
 * 接口回调
 */
public interface ResultCallback<T> {

    /**
     * 成功回调
     *
     * @param data 数据
     */
    void onSuccess(T data);

    /**
     * 失败回调
     *
     * @param code 错误码
     * @param message 错误消息
     */
    void onFailed(int code, String message);
}
