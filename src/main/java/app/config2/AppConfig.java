/*
 * Holds a remote configuration parsed from a JSON object: login, payment and protocol switches,
 * assorted URLs and IDs, optional version info, per-locale community texts and a raw
 * function-switch object. The constructor reads the JSON once and fills the fields, and toJson
 * writes them back under the same keys so the result can be fed to the constructor again.
 * Community links reach LocalizedStrings two ways: the nested "community" object becomes
 * per-locale maps, and the five flat community fields become plain texts. getText tries the first
 * before the second under the same key.
 */
package app.config2;

import android.text.TextUtils;

import com.sf.sdk.app.SfSdkManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import util.LocaleUtils;

import login.ui.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    /**
     * Not read by the constructor nor written by toJson; only setCachedState sets it, so it starts
     * at 0 and is lost on a toJson round trip.
     */
    private int cachedState;
    private int loginMode;
    private int loginState;
    private int visitorMode;
    private int emailLoginState;
    /**
     * Null when the source string is empty; otherwise a fixed-size list from Arrays.asList, so add
     * or remove on it throws UnsupportedOperationException.
     */
    private List socialLoginTypes;
    private List socialBindTypes;
    private int socialLoginState;
    private int payState;
    private int protocolState;

    private String userProtocolUrl;
    private String privacyProtocolUrl;
    private String riskUrl;
    private String customerServiceBaseUrl;
    private String customerServiceJumpUrl;

    private String communityLine;
    private String communityDiscord;
    private String communityFacebook;
    private String communityIns;
    private String communityTwitter;

    private LocalizedStrings localizedText = new LocalizedStrings();

    private String ipAddress;
    private String googleProductId;
    private String googleWebClientId;
    private double googleStoreScore;
    private int shushuState;
    private VersionInfo versionInfo;

    private JSONObject gameFunctionSwitch;

    /**
     * Keys read with getInt or getString (loginState, visitorMode, emailLoginState,
     * socialLoginState, socialLoginTypes, payState) must be present, or a JSONException escapes;
     * the opt reads fall back to 0, 0.0 or an empty string, never null.
     */
    public AppConfig(JSONObject json) throws JSONException {
        this.loginMode = json.optInt("loginMode");
        this.loginState = json.getInt("loginState");
        this.visitorMode = json.getInt("visitorMode");
        this.emailLoginState = json.getInt("emailLoginState");
        this.socialLoginState = json.getInt("socialLoginState");
        String types = json.getString("socialLoginTypes");
        if (!TextUtils.isEmpty(types)) {
            // split does not trim, so "a, b" yields "a" and " b", and a trailing comma adds no
            // empty item.
            this.socialLoginTypes = Arrays.asList(types.split(","));
        }

        types = json.optString("socialBindTypes");
        if (!TextUtils.isEmpty(types)) {
            this.socialBindTypes = Arrays.asList(types.split(","));
        }

        this.payState = json.getInt("payState");
        this.protocolState = json.optInt("protocolState");
        this.userProtocolUrl = json.optString("userProtocolUrl");
        this.privacyProtocolUrl = json.optString("privacyProtocolUrl");
        this.riskUrl = json.optString("riskURL");
        this.customerServiceBaseUrl = json.optString("customerServiceBaseUrl");
        this.customerServiceJumpUrl = json.optString("customerServiceJumpUrl");
        this.communityLine = json.optString("communityLINE");
        this.communityDiscord = json.optString("communityDiscord");
        this.communityFacebook = json.optString("communityFacebook");
        this.communityIns = json.optString("communityINS");
        this.communityTwitter = json.optString("communityTwitter");
        this.ipAddress = json.optString("ipAddress");
        this.googleProductId = json.optString("googleProductID");
        this.googleWebClientId = json.optString("googleWebClientId");
        this.googleStoreScore = json.optDouble("googleStoreScore", 0.0d);
        this.shushuState = json.optInt("shushuState",0);
        // When present, "version" must be an object holding all four subkeys, or the get calls
        // throw; when absent, versionInfo stays null.
        if (json.has("version")) {
            JSONObject version = json.getJSONObject("version");
            this.versionInfo = new VersionInfo();
            this.versionInfo.versionCode = version.getInt("versionCode");
            this.versionInfo.versionName = version.getString("versionName");
            this.versionInfo.url = version.getString("url");
            this.versionInfo.forceUpdate = version.getInt("forceUpdate");
        }

        if (json.has("community")) {
            JSONObject community = json.getJSONObject("community");
            Iterator keys = community.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // optJSONObject gives null for a value that is not an object, so such entries are
                // skipped rather than failing the parse.
                JSONObject locale = community.optJSONObject(key);
                if (locale != null && locale.length() > 0) {
                    HashMap hashMap = new HashMap();
                    Iterator lkeys = locale.keys();
                    while (lkeys.hasNext()) {
                        String lk = (String) lkeys.next();
                        // optString turns non-string values into text (a number 5 becomes "5");
                        // empty results are dropped, and a locale object left with no entries is
                        // discarded by putLocaleTexts.
                        String lv = locale.optString(lk);
                        if (!TextUtils.isEmpty(lv)) {
                            hashMap.put(lk, lv);
                        }
                    }
                    this.localizedText.putLocaleTexts(key, hashMap);
                }
            }
        }

        // These plain keys are the same keys getText is called with, so they serve as the fallback
        // when the community object has no usable text for that key; empty fields are ignored by
        // putText.
        this.localizedText.putText("line", this.communityLine);
        this.localizedText.putText("discord", this.communityDiscord);
        this.localizedText.putText("facebook", this.communityFacebook);
        this.localizedText.putText("instagram", this.communityIns);
        this.localizedText.putText("twitter", this.communityTwitter);

        if (json.has("gameFunctionSwitch")) {
            // optJSONObject returns null when the value is not an object, so the field can be null
            // even though the key exists.
            this.gameFunctionSwitch = json.optJSONObject("gameFunctionSwitch");
        }
    }

    public int getLoginMode() {
        return this.loginMode;
    }

    public int getLoginState() {
        return this.loginState;
    }

    public int getVisitorMode() {
        return this.visitorMode;
    }

    public int getEmailLoginState() {
        return this.emailLoginState;
    }

    public List getSocialLoginTypes() {
        return this.socialLoginTypes;
    }

    public List getSocialBindTypes() {
        return this.socialBindTypes;
    }

    public int getSocialLoginState() {
        return this.socialLoginState;
    }

    public int getPayState() {
        return this.payState;
    }

    public int getCachedState() {
        return this.cachedState;
    }

    public void setCachedState(int cachedState) {
        this.cachedState = cachedState;
    }

    public int getProtocolState() {
        return this.protocolState;
    }

    public String getUserProtocolUrl() {
        return this.userProtocolUrl;
    }

    public String getPrivacyProtocolUrl() {
        return this.privacyProtocolUrl;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public String getGoogleWebClientId() {
        return this.googleWebClientId;
    }

    public double getGoogleStoreScore() {
        return this.googleStoreScore;
    }

    public int getShushuState() {
        return this.shushuState;
    }

    public VersionInfo getVersionInfo() {
        return this.versionInfo;
    }

    public LocalizedStrings getLocalizedText() {
        return localizedText;
    }

    public String getCustomerServiceBaseUrl() {
        return customerServiceBaseUrl;
    }

    public String getCustomerServiceJumpUrl() {
        return customerServiceJumpUrl;
    }

    public JSONObject getGameFunctionSwitch() {
        return this.gameFunctionSwitch;
    }

    /**
     * Writes the fields back under the constructor's key names, so new AppConfig(config.toJson())
     * rebuilds the same settings apart from cachedState; putOpt skips null values, keeping absent
     * optional parts out.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("loginMode", this.loginMode);
            json.putOpt("loginState", this.loginState);
            json.putOpt("visitorMode", this.visitorMode);
            json.putOpt("emailLoginState", this.emailLoginState);
            json.putOpt("socialLoginState", this.socialLoginState);
            // The constructor requires this key, so an empty list is written back as "".
            json.putOpt("socialLoginTypes", this.socialLoginTypes == null ? "" : TextUtils.join(",", this.socialLoginTypes));
            // Unlike socialLoginTypes this key is optional on read, so a null list is simply left
            // out.
            if (this.socialBindTypes != null) {
                json.putOpt("socialBindTypes", TextUtils.join(",", this.socialBindTypes));
            }
            json.putOpt("payState", this.payState);
            json.putOpt("protocolState", this.protocolState);
            json.putOpt("userProtocolUrl", this.userProtocolUrl);
            json.putOpt("privacyProtocolUrl", this.privacyProtocolUrl);
            json.putOpt("riskURL", this.riskUrl);
            json.putOpt("customerServiceBaseUrl", this.customerServiceBaseUrl);
            json.putOpt("customerServiceJumpUrl", this.customerServiceJumpUrl);
            json.putOpt("communityLINE", this.communityLine);
            json.putOpt("communityDiscord", this.communityDiscord);
            json.putOpt("communityFacebook", this.communityFacebook);
            json.putOpt("communityINS", this.communityIns);
            json.putOpt("communityTwitter", this.communityTwitter);
            json.putOpt("ipAddress", this.ipAddress);
            json.putOpt("googleProductID", this.googleProductId);
            json.putOpt("googleWebClientId", this.googleWebClientId);
            json.putOpt("googleStoreScore", this.googleStoreScore);
            json.putOpt("shushuState", this.shushuState);
            if (this.versionInfo != null) {
                JSONObject version = new JSONObject();
                version.putOpt("versionCode", this.versionInfo.versionCode);
                version.putOpt("versionName", this.versionInfo.versionName);
                version.putOpt("url", this.versionInfo.url);
                version.putOpt("forceUpdate", this.versionInfo.forceUpdate);
                json.putOpt("version", version);
            }
            // Only the per-locale maps are written; plain texts are not, because the constructor
            // rebuilds them from the community fields written above.
            if (this.localizedText != null && this.localizedText.getLocaleTexts() != null && !this.localizedText.getLocaleTexts().isEmpty()) {
                JSONObject community = new JSONObject();
                for (Map.Entry entry : (Set<Map.Entry>) this.localizedText.getLocaleTexts().entrySet()) {
                    String key = (String) entry.getKey();
                    Map value = (Map) entry.getValue();
                    // An empty map would be dropped again on re-read, so it is not written at all.
                    if (value != null && !value.isEmpty()) {
                        JSONObject locale = new JSONObject();
                        for (Map.Entry lv : (Set<Map.Entry>) value.entrySet()) {
                            locale.putOpt((String) lv.getKey(), lv.getValue());
                        }
                        community.putOpt(key, locale);
                    }
                }
                json.putOpt("community", community);
            }
            if (this.gameFunctionSwitch != null) {
                json.putOpt("gameFunctionSwitch", this.gameFunctionSwitch);
            }
            return json;
        } catch (Throwable t) {
            // The throw keyword only satisfies the compiler; sneakyThrow itself throws, so nothing
            // is returned here.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked JSON errors without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Two maps share the same text keys: localeTexts maps a key to a map from locale tag (such as
     * "en" or "pt-BR") to text, and plainTexts maps a key straight to one text. Both stay null
     * until the first non-empty put, so every reader checks for null.
     */
    public static final class LocalizedStrings {
        private HashMap localeTexts;
        private HashMap plainTexts;

        /**
         * Ignores the current locale, so it can return true while getText returns null, for
         * example when the locale map has neither a matching language nor "default" and no plain
         * text exists.
         */
        public boolean hasText(String key) {
            Map textsByLocale;
            if (this.localeTexts != null && this.localeTexts.containsKey(key) && (textsByLocale = (Map) this.localeTexts.get(key)) != null && !textsByLocale.isEmpty()) {
                return true;
            }
            if (this.plainTexts != null && this.plainTexts.containsKey(key)) {
                return !TextUtils.isEmpty((String) this.plainTexts.get(key));
            }
            return false;
        }

        // Picks the text for the current locale, then any entry of the same language, then "default",
        // and finally the plain text.
        public String getText(String key) {
            Map textsByLocale;
            String value = null;
            if (this.localeTexts != null && !this.localeTexts.isEmpty() && (textsByLocale = (Map) this.localeTexts.get(key)) != null && !textsByLocale.isEmpty()) {
                // The tag follows how Locale reports it, lowercase language and uppercase country:
                // an app locale pt_BR gives "pt-BR", and a locale with no country gives just "pt".
                Locale locale = LocaleUtils.getAppLocale(SfSdkManager.getApplication());
                String localeLan = locale.getLanguage();
                String localeCountry = locale.getCountry();
                String localeKey = TextUtils.isEmpty(localeCountry) ? localeLan : localeLan + "-" + localeCountry;
                value = (String) textsByLocale.get(localeKey);
                // The exact lookup is case-sensitive, so a stored "pt-br" misses here but is still
                // found by the language scan below.
                if (TextUtils.isEmpty(value)) {
                    Iterator iterator = textsByLocale.entrySet().iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        String lKey = (String) ((Map.Entry) iterator.next()).getKey();
                        // The first key of the language ("de" or "de-..."; not "default") wins, in
                        // HashMap iteration order, so with several matches the pick is not fixed.
                        if (lKey != null && (lKey.equals(localeLan) || lKey.startsWith(localeLan + "-"))) {
                            value = (String) textsByLocale.get(lKey);
                            break;
                        }
                    }
                }
                if (TextUtils.isEmpty(value)) {
                    value = (String) textsByLocale.get("default");
                }
            }
            // Reached when no locale map exists or none of its three lookups gave non-empty text;
            // with no plain text either, the method returns null.
            if (TextUtils.isEmpty(value) && this.plainTexts != null && !this.plainTexts.isEmpty()) {
                value = (String) this.plainTexts.get(key);
            }
            // Only the key matching this literal, ignoring case, has its found text passed through
            // CommonUtils.formatFacebookUrl with the application context; every other key gets the
            // text as stored.
            return (!TextUtils.isEmpty(value) && "facebook".equalsIgnoreCase(key)) ? CommonUtils.formatFacebookUrl(SfSdkManager.getApplication(), value) : value;
        }

        /**
         * Returns the live map, or null if no locale text was ever stored; changes made to it
         * alter this object.
         */
        public HashMap getLocaleTexts() {
            return this.localeTexts;
        }

        public void putText(String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                if (this.plainTexts == null) {
                    this.plainTexts = new HashMap();
                }
                this.plainTexts.put(key, value);
            }
        }

        /**
         * Stores the given map itself, not a copy, replacing any earlier map for the same key;
         * null or empty maps are ignored.
         */
        public void putLocaleTexts(String key, Map localeTexts) {
            if (localeTexts != null && !localeTexts.isEmpty()) {
                if (this.localeTexts == null) {
                    this.localeTexts = new HashMap();
                }
                this.localeTexts.put(key, localeTexts);
            }
        }

        /**
         * True if either map holds at least one key; it does not look inside the per-key locale
         * maps, which putLocaleTexts keeps non-empty when stored.
         */
        public boolean hasEntries() {
            if (this.localeTexts != null && !this.localeTexts.isEmpty()) {
                return true;
            }
            if (this.plainTexts == null || this.plainTexts.isEmpty()) {
                return false;
            }
            return true;
        }
    }

    /**
     * Its fields are written only by the enclosing AppConfig constructor, which reads all four
     * from the "version" object.
     */
    public static final class VersionInfo {
        private String url;
        private int versionCode;
        private String versionName;
        private int forceUpdate;

        public String getUrl() {
            return this.url;
        }

        public int getVersionCode() {
            return this.versionCode;
        }

        public String getVersionName() {
            return this.versionName;
        }

        /**
         * Only the exact value 1 counts; 0, 2 or -1 all read as not forced.
         */
        public boolean isForceUpdate() {
            return this.forceUpdate == 1;
        }
    }
}
