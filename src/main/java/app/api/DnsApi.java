package app.api;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.R;
import app.config2.AppConfig;
import com.sf.sdk.app.SfSdkManager;
import core.SdkCore;
import dns.DnsResult;
import app.logger.Logger;
import net.DirectRequests;
import net.RequestListener;
import app.sdk.ResultCallback;

public class DnsApi {
    public static void resolveHostViaDns(final String host, final ResultCallback<DnsResult> callback) {
        // Asks the DNS-over-HTTPS JSON endpoint (setting dns_resolve_url) for A (IPv4) records of host only.
        DirectRequests.DirectRequest req = new DirectRequests.DirectRequest(SfSdkManager.getApplication().getString(R.string.dns_resolve_url)).addParam("name", host).addParam("type", "A");
        AppConfig appConfig = SdkCore.getInstance().getAppConfig();
        // The client subnet is added only when a config exists and its IP address is non-empty;
        // otherwise the parameter is omitted.
        if (appConfig != null && !TextUtils.isEmpty(appConfig.getIpAddress())) {
            req.addParam("edns_client_subnet", appConfig.getIpAddress());
        }
        req.build().query(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                callback.onSuccess(new DnsResult(host, json));
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                Logger.warn("SFSDK", "Host " + host + " request Google DNS failed. code:" + code + ", message:" + errorMsg);
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
