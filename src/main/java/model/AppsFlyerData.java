/*
 * Plain mutable holder; the id stays null until setAppsFlyerId is called.
 */
package model;

/**
 * What the game needs to report to AppsFlyer itself: this install's AppsFlyer id.
 */
public class AppsFlyerData {
    private String appsFlyerId;

    public String getAppsFlyerId() {
        return appsFlyerId;
    }

    public void setAppsFlyerId(String appsFlyerId) {
        this.appsFlyerId = appsFlyerId;
    }
}
