/*
 * Immutable pair read once from JSON. optString turns a missing key into "", never null, so toJson
 * writes "" back and isValid is false for a reply without apiUrl.
 */
package model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's server addresses: the API base URL every request path is put after, and the
 * customer-service base URL. Read from the domain map ({apiUrl, customerUrl}) or the local
 * sdk_domain_detail setting.
 */
public class DomainInfo {
    private final String apiUrl;
    private final String customerUrl;

    public DomainInfo(JSONObject json) {
        apiUrl = json.optString("apiUrl");
        customerUrl = json.optString("customerUrl");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("apiUrl", apiUrl).put("customerUrl", customerUrl);
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    /** Usable when it names an API URL. */
    public boolean isValid() {
        return !TextUtils.isEmpty(apiUrl);
    }
}
