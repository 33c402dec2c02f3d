package util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import analytics.EventTracker;
import app.api.DomainApi;
import app.sdk.ResultCallback;
import core.SdkCore;
import model.DomainInfo;

/**
 * After a failed request, probes the API domain in use and reports the outcome as "sdk_ping",
 * under the same ping_id as the failure reports.
 */
public final class PingReporter {

    private PingReporter() {
    }

    public static void ping(final String pingId) {
        DomainInfo domain = SdkCore.getInstance().getDomainInfo();
        if (domain == null) {
            return;
        }
        final String url = domain.getApiUrl();
        final long start = SystemClock.elapsedRealtime();
        DomainApi.probeDomain(url, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                report(pingId, url, 200, start);
            }

            @Override
            public void onFailed(int code, String msg) {
                report(pingId, url, code, start);
            }
        });
    }

    private static void report(String pingId, String url, int code, long start) {
        Map params = new HashMap();
        params.put("ping_id", pingId);
        params.put("http_url", url);
        params.put("http_code", code);
        params.put("http_duration", (SystemClock.elapsedRealtime() - start) + "ms");
        EventTracker.getInstance().track("sdk_ping", params, null);
    }
}
