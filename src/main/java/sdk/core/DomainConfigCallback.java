package sdk.core;

import app.logger.Logger2;

import app.sdk.ConfigCallback;

import app.model.DomainConfig;

/**
 * Carries a freshly requested domain config back into initWithConfig.
 */
class DomainConfigCallback implements ConfigCallback {

    final DomainConfigLoader loader;

    DomainConfigCallback(DomainConfigLoader domainConfigLoader) {
        this.loader = domainConfigLoader;
    }

    /**
     * The config must be non-null, since its domain info is read straight away.
     */
    public void onDomainConfig(DomainConfig domainConfig) {
        Logger2.info("SFSDK", "Sdk domain config has been requested successfully.");
        loader.gameSdk.initWithConfig(loader.activity, domainConfig.getDomainInfo());
    }

    @Override
    public void accept(Object result) {
        onDomainConfig((DomainConfig) result);
    }

}
