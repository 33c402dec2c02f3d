package app.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;
import core.SdkCore;
import dns.DnsResult;
import app.logger.Logger2;
import net.DirectRequests;
import net.RequestListener;
import net.ResultCallback;

public class DnsApi {
    public static void resolveHostViaDns(final String host, final ResultCallback<DnsResult> callback) {
        // Asks the Google DNS JSON endpoint for A (IPv4) records of host only.
        DirectRequests.DirectRequest req = new DirectRequests.DirectRequest("https://dns.google/resolve").addParam("name", host).addParam("type", "A");
        AppConfig appConfig = SdkCore.getInstance().getAppConfig();
        // The client subnet is added only when a config exists and its subnet is non-empty;
        // otherwise the parameter is omitted.
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getClientSubnet())) {
            req.addParam("edns_client_subnet", appConfig.getClientSubnet());
        }
        req.build().query(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                final DnsResult dnsResult = new DnsResult(host, json);
                callback.onSuccess(dnsResult);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                Logger2.warn("SFSDK", "Host " + host + " request Google DNS failed. code:" + code + ", message:" + errorMsg);
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
