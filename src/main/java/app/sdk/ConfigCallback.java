package app.sdk;

/**
 * 单参数回调，用于异步返回配置或查询结果
 */
public interface ConfigCallback {

    /**
     * @param result 结果数据
     */
    void accept(Object result);
}
