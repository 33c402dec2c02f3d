/*
 * Immutable pair. The package-private constructor leaves InitParamsBuilder as the only way to
 * build one from outside the package.
 */
package model;

/**
 * The app id and key the SDK is initialized with; built by InitParamsBuilder.
 */
public class InitParams {
    private final String appId;
    private final String appKey;

    InitParams(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public static class InitParamsBuilder {
        private String appId;
        private String appKey;

        public InitParamsBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public InitParamsBuilder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * No checks: an id or key that was never set is null in the result. Each build returns a
         * new object, so the builder can be reused.
         */
        public InitParams build() {
            return new InitParams(appId, appKey);
        }
    }
}
