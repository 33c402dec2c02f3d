package sdk.core;

import app.logger.Logger;

import app.sdk.ConfigCallback;

import core.SdkCore;

import model.DomainConfig;

/**
 * Carries a freshly requested domain config back into initWithConfig.
 */
class DomainConfigCallback implements ConfigCallback {

    final DomainConfigLoader loader;

    DomainConfigCallback(DomainConfigLoader domainConfigLoader) {
        this.loader = domainConfigLoader;
    }

    /**
     * The config must be non-null, since its domain info is read straight away. Like the cached
     * path, it is stored in SdkCore first so the API base is known.
     */
    public void onDomainConfig(DomainConfig domainConfig) {
        Logger.info("SFSDK", "Sdk domain config has been requested successfully.");
        SdkCore.getInstance().setDomainConfig(domainConfig);
        loader.gameSdk.initWithConfig(loader.activity, domainConfig.getDomainInfo());
    }

    @Override
    public void accept(Object result) {
        onDomainConfig((DomainConfig) result);
    }

}
