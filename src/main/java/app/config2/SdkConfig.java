/*
 * Loads SDK identifiers, keys and nested config text from Android string resources when
 * constructed with a Context. A packed JSON resource is tried first, and if it unwraps to
 * non-empty text every field comes from that JSON and the individual resources are not read.
 * Otherwise each value comes from its own resource. After construction the object is only read,
 * through getters and two flag checks.
 */
package app.config2;

import android.content.Context;
import android.text.TextUtils;

import util.StringUnwrapper;

import res.StringRes;

import org.json.JSONObject;

public final class SdkConfig {
    private String sdkAppId;
    private String sdkAppKey;
    private String uiVersion;
    private String networkTips;
    private String sdkDomainConfig;
    private String sdkDomainDetail;
    private String sdkInitConfig;
    private String platformId;
    private String platformName;
    private String applovinSdkKey;
    private String appsflyerDevKey;

    private String thinkingAppId;
    private String thinkingServerUrl;
    private String oneStoreAppId;
    private String oneStorePublicKey;

    /**
     * Any exception, such as a missing resource or malformed JSON, is printed and swallowed:
     * fields assigned before it keep their values and the rest stay null. A parse failure in the
     * packed JSON jumps straight to the catch, so it does not fall back to the individual
     * resources.
     */
    public SdkConfig(Context context) {
        try {
            // Prefer the packed JSON config; fall back to the individual string resources.
            String encodedConfig = context.getString(StringRes.sdk_config);
            if (!TextUtils.isEmpty(encodedConfig)) {
                String jsonString = StringUnwrapper.unwrap(encodedConfig);
                if (!TextUtils.isEmpty(jsonString)) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // optString gives an empty string, never null, for a missing key on this path.
                    sdkAppId = jsonObject.optString("sdkAppId");
                    sdkAppKey = jsonObject.optString("sdkAppKey");
                    uiVersion = jsonObject.optString("uiVersion");
                    networkTips = jsonObject.optString("networkTips");
                    platformId = jsonObject.optString("platformId");
                    platformName = jsonObject.optString("platformName");
                    applovinSdkKey = jsonObject.optString("applovinSdkKey");
                    appsflyerDevKey = jsonObject.optString("appsflyerDevKey");
                    thinkingAppId = jsonObject.optString("thinkingAppId");
                    thinkingServerUrl = jsonObject.optString("thinkingServerUrl");
                    oneStoreAppId = jsonObject.optString("oneStoreAppId");
                    oneStorePublicKey = jsonObject.optString("oneStorePublicKey");
                    // The three nested objects are kept as their JSON text; optJSONObject yields
                    // null for a missing or non-object value, so these fields can be null even on
                    // this path.
                    JSONObject sdkInitConfigObj = jsonObject.optJSONObject("sdkInitConfig");
                    JSONObject sdkDomainConfigObj = jsonObject.optJSONObject("sdkDomainConfig");
                    JSONObject sdkDomainDetailObj = jsonObject.optJSONObject("sdkDomainDetail");
                    sdkInitConfig = sdkInitConfigObj == null ? null : sdkInitConfigObj.toString();
                    sdkDomainConfig = sdkDomainConfigObj == null ? null : sdkDomainConfigObj.toString();
                    sdkDomainDetail = sdkDomainDetailObj == null ? null : sdkDomainDetailObj.toString();
                    return;
                }
            }
            // This path never sets uiVersion, networkTips, applovinSdkKey, oneStoreAppId or
            // oneStorePublicKey, so they stay null.
            sdkAppId = context.getString(StringRes.sdk_app_id);
            sdkAppKey = context.getString(StringRes.sdk_app_key);
            sdkInitConfig = context.getString(StringRes.sdk_init_config);
            sdkDomainConfig = context.getString(StringRes.sdk_domain_config);
            sdkDomainDetail = context.getString(StringRes.sdk_domain_detail);
            platformId = context.getString(StringRes.platform_id);
            platformName = context.getString(StringRes.platform_name);
            appsflyerDevKey = context.getString(StringRes.appsflyer_dev_key);
            thinkingAppId = context.getString(StringRes.thinking_app_id);
            thinkingServerUrl = context.getString(StringRes.thinking_server_url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSdkAppId() {
        return this.sdkAppId;
    }

    public String getSdkAppKey() {
        return this.sdkAppKey;
    }

    public String getAppsflyerDevKey() {
        return this.appsflyerDevKey;
    }

    public String getSdkDomainConfig() {
        return this.sdkDomainConfig;
    }

    public String getSdkDomainDetail() {
        return this.sdkDomainDetail;
    }

    public String getSdkInitConfig() {
        return this.sdkInitConfig;
    }

    public String getPlatformId() {
        return this.platformId;
    }

    public String getPlatformName() {
        return this.platformName;
    }

    public String getThinkingAppId() {
        return this.thinkingAppId;
    }

    public String getThinkingServerUrl() {
        return this.thinkingServerUrl;
    }

    /**
     * Null or empty counts as the new UI, so the resource path, which never sets uiVersion, always
     * reports true; any value other than "1", such as "2", reports false.
     */
    public boolean isNewUiVersion() {
        return TextUtils.isEmpty(this.uiVersion) || "1".equals(this.uiVersion);
    }

    /**
     * Only exactly "1" enables the tips; a missing, empty or other value, including the null left
     * by the resource path, disables them.
     */
    public boolean isNetworkTipsEnabled() {
        return !TextUtils.isEmpty(this.networkTips) && "1".equals(this.networkTips);
    }
}
