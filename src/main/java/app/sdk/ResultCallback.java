package app.sdk;

/**
 * 接口回调
 */
public interface ResultCallback<T> {

    /**
     * 成功回调
     *
     * @param b 数据
     */
    void onSuccess(T b);

    /**
     * 失败回调
     *
     * @param i 错误码
     * @param s 错误消息
     */
    void onFailed(int i, String s);
}
