/*
 * Runs in the background to obtain a domain config before SDK init can go on. A valid cached
 * config is stored in SdkCore and passed straight to GameSdk.initWithConfig, and recovery starts
 * if the caller asked for it. A missing or invalid one triggers a request instead, and its
 * DomainConfigCallback later does the store-and-init steps itself.
 */
package sdk.core;

import android.app.Activity;

import app.logger.Logger;

import core.SdkCore;

import model.DomainConfig;

import app.domain.Recovery;

class DomainConfigLoader implements Runnable {

    final Activity activity;
    final GameSdk gameSdk;
    /**
     * Set by init from whether the network was connected at that moment; only the cached path
     * reads it.
     */
    final boolean shouldRecover;

    DomainConfigLoader(GameSdk gameSdk, Activity activity, boolean shouldRecover) {
        this.gameSdk = gameSdk;
        this.activity = activity;
        this.shouldRecover = shouldRecover;
    }

    @Override
    public void run() {
        DomainConfig domainConfig = SdkHelper.getCachedDomainConfig();
        if (domainConfig == null || !domainConfig.isValid()) {
            Logger.info("SFSDK", "Sdk is waiting for domain config request to succeed.");
            Recovery.requestDomainConfig(new DomainConfigCallback(this));
        } else {
            SdkCore.getInstance().setDomainConfig(domainConfig);
            Logger.info("SFSDK", "Sdk domain config has been read successfully.");
            //配置信息加载成功之后，直接进行初始化
            gameSdk.initWithConfig(activity, domainConfig.getDomainInfo());
            if (shouldRecover) {
                Recovery.startRecovery();
            }
        }
    }

}
