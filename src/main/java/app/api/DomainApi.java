/*
 * Fetches routing data from servers at given base URLs. probeDomain sends a request to the
 * domain's /test/uid path and hands the raw JSON response back. requestDomainMap loads named
 * DomainInfo entries from a URL and stores the response's gameServerIp on the SdkCore singleton
 * before the callback fires. Both log failures with a warning and pass the code and message on
 * unchanged.
 */
package app.api;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import core.SdkCore;
import app.logger.Logger;
import model.DomainInfo;
import net.DirectRequests;
import net.RequestListener;
import app.sdk.ResultCallback;

public class DomainApi {
    public static void probeDomain(final String domain, final ResultCallback<JSONObject> callback) {
        final DirectRequests.DirectRequest req = new DirectRequests.DirectRequest(domain + "/test/uid");
        req.build().get(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                callback.onSuccess(json);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                Logger.warn("SFSDK", "Domain " + domain + " route failed. code:" + code + ", message:" + errorMsg);
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void requestDomainMap(final String url, final ResultCallback<Map<String, DomainInfo>> callback) {
        final DirectRequests.DirectRequest req = new DirectRequests.DirectRequest(url);
        req.build().load(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                JSONObject domains = json.optJSONObject("data");
                // A missing or empty "data" object is reported as failure code -2 with a null
                // message, and gameServerIp is left untouched in that case.
                if (domains == null || domains.length() == 0) {
                    callback.onFailed(-2, null);
                    return;
                }
                // LinkedHashMap keeps the entries in the order the JSON key iterator yields them.
                Map<String, DomainInfo> domainMap = new LinkedHashMap<>();
                Iterator<String> it = domains.keys();
                while (it.hasNext()) {
                    final String key = it.next();
                    // getJSONObject throws JSONException if any value is not an object, which
                    // stops onResponse before gameServerIp is set and before onSuccess.
                    domainMap.put(key, new DomainInfo(domains.getJSONObject(key)));
                }
                // optString yields an empty string when "gameServerIp" is absent, so
                // setGameServerIp then receives "".
                SdkCore.getInstance().setGameServerIp(json.optString("gameServerIp"));
                callback.onSuccess(domainMap);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                Logger.warn("SFSDK", "Request domain failed. code:" + code + ", message:" + errorMsg);
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
