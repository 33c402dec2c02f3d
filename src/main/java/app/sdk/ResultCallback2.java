package app.sdk;

/**
 * 单一结果回调
 */
public interface ResultCallback2<T> {

    /**
     * 结果回调
     *
     * @param result 结果，失败时可能为 null
     */
    void onResult(T result);
}
