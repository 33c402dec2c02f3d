/*
 * Runs one HTTP exchange synchronously over HttpURLConnection, and retries it when onResponse
 * calls execute again, until maxRetries failures are reached or a non-zero mode stops it.
 * Subclasses supply the method and the final URL; execute writes the body to the stream only for
 * POST. Retries run on the same instance, so failedCount, records, pingId and unknownHost carry
 * over between attempts and feed the tracked events. After an UnknownHostException, the next
 * attempt connects to an IP from DnsResolver and tracks a DNS event.
 */
package app.http;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import analytics.EventTracker;

import body.FormBody;
import body.RequestBody;

import callback.ResponseCallback;

import com.sf.sdk.app.SfSdkManager;

import login.ui.CommonUtils;

import core.SdkCore;

import dns.DnsResolver;

import app.logger.Logger;

import sdk.core.NetworkMonitor;

import org.json.JSONObject;

import app.domain.Recovery;

import ssl.SafeHostnameVerifier;
import ssl.SafeSSLSocketFactory;

import stream.HttpStreamUtils;

import thread.ThreadUtils;

import util.DateFormatter;
import util.DeviceInfo;
import util.IdUtils;
import util.LocaleUtils;
import util.PingReporter;

/**
 * Each instance holds retry counters and failure records that the shown code never resets, so one
 * instance serves one logical request.
 */
abstract class HttpRequest {

    protected final String url;
    private final String newLine;
    private final String acceptLanguage;
    private final DecimalFormat decimalFormat;
    /**
     * Holds one map per failed attempt, added by recordAttempt. The whole list is sent as
     * http_result in both the DNS event and the final result event.
     */
    private final List records;
    protected final RequestBody body;
    private boolean unknownHost; // 出现 UnknownHostException 时置为 true，上报 DNS 事件后置为 false

    private int maxRetries = 2;//默认只请求两次,第一次请求+一次重试
    private int mode = 0;//0: 正常模式 1:测试接口 2:域名检测 3:失败时不上报
    private int failedCount = 0;//失败次数
    /**
     * startTime and duration come from elapsedRealtime, so a wall-clock change during the call
     * does not skew the measured milliseconds.
     */
    private long startTime = 0;
    private long duration = 0;
    /**
     * Set at most once per instance by ensurePingId, and only when no ping happened app-wide in
     * the last two minutes; otherwise it is reported as null.
     */
    private String pingId = null;
    /**
     * The IP returned by DnsResolver for the current attempt, or null when no lookup ran. It is
     * reported as http_dns.
     */
    private String dnsIp = null;
    /**
     * The raw Date response header of the latest attempt. It is cleared at each start so that a
     * failed attempt never reports an older value.
     */
    private String serverDate = null;

    /**
     * Wraps params in a FormBody, so requests built from a Map always carry a form-encoded body.
     */
    public HttpRequest(String url, Map params) {
        this(url, new FormBody(params));
    }

    public HttpRequest(String url, RequestBody body) {
        this.url = url;
        this.body = body;
        this.records = new ArrayList<>();
        this.newLine = System.getProperty("line.separator");
        this.acceptLanguage = LocaleUtils.getLanguage(SfSdkManager.getApplication());
        // US symbols keep the decimal separator a dot on any device locale, and "#.##" drops
        // trailing zeros: 8.0 becomes "8" and 5.75 becomes "5.75".
        this.decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        // 判断请求是否包含"/test/uid"，如果包含则设置为模式1
        if (!TextUtils.isEmpty(url) && url.contains("/test/uid")) {
            this.mode = 1;
        }
    }

    /**
     * 获取当前请求方式。
     */
    protected abstract String getMethod();

    /**
     * 构建最终成的请求URL。
     */
    protected abstract String buildUrl();

    /**
     * Mode is read on every attempt. Any non-zero value disables retries; 2 also turns off debug
     * logging and renames the failure event; 3 skips the failure report.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    private String contentType() {
        // Falls back to the form content type only when the RequestBody constructor received null.
        return body == null ? "application/x-www-form-urlencoded" : body.contentType();
    }

    /**
     * Captures this attempt's code, result text, duration and server Date together with device and
     * network state, so each failed attempt is recorded separately.
     */
    private void recordAttempt(int code, String result) {
        Map params = new HashMap();
        params.put("http_code", code);
        params.put("http_result", result);
        params.put("http_duration", duration + "ms");
        params.put("failed_time", DateFormatter.currentTime());
        params.put("device_time", DateFormatter.formatTime(TimeZone.getDefault()));
        params.put("server_time", DateFormatter.formatServerTime(serverDate));
        params.put("network_type", NetworkMonitor.getInstance().getNetworkType());

        records.add(params);
    }

    /**
     * Traced with mode 0 and maxRetries 2: a first failure makes failedCount 1, which is below 2,
     * so execute runs again. A second failure makes it 2, which leads to onFailure, the failure
     * report and Recovery. If the second attempt succeeds instead, onSuccess runs and
     * reportResult(true) sends the one stored record.
     */
    private void onResponse(int code, String result, ResponseCallback handler) {
        if (code == 200) {
            if (handler != null) {
                handler.onSuccess(result, duration);
            }
            if (failedCount > 0) {
                reportResult(true);
            }
        } else {
            failedCount++;//网络请求失败+1
            ensurePingId();
            recordAttempt(code, result);
            if (mode != 0 || failedCount >= maxRetries) {
                if (handler != null) {
                    handler.onFailure();
                }
                if (mode != 3) {
                    reportResult(false);
                }
                if (mode == 0 && NetworkMonitor.getInstance().isConnected()) {
                    Recovery.onRequestFailed();
                }
            } else {
                // The retry is a nested call made from inside execute's finally block, so the
                // outermost execute returns only after the last attempt has finished.
                execute(handler);
            }
        }
    }

    private void markUnknownHost(Exception e) {
        if (e instanceof UnknownHostException) {
            unknownHost = true;
        }
    }

    /**
     * Sends the URL, all failure records, the ping id and the resolved IP, together with device
     * and server time, under the given event name.
     */
    private void reportDnsEvent(String event) {
        Map params = new HashMap();
        params.put("http_url", url);
        params.put("http_result", records);
        params.put("ping_id", pingId);
        params.put("http_dns", dnsIp);
        params.put("device_time", DateFormatter.formatTime(TimeZone.getDefault()));
        params.put("server_time", DateFormatter.formatServerTime(serverDate));
        EventTracker.getInstance().track(event, params, null);
    }

    /**
     * Called for a success that follows at least one failure, or for a final failure when mode is
     * not 3, so a request that succeeds on its first try is never reported.
     */
    private void reportResult(boolean success) {
        Map params = new HashMap();
        params.put("success", success);
        params.put("http_url", url);
        params.put("http_result", records);
        params.put("failed_count", failedCount);
        params.put("ping_id", pingId);
        String event = "sdk_http_failure";
        if (mode == 2) {
            // 域名检测时统计
            event = "sdk_domain_failed";
        }
        EventTracker.getInstance().track(event, params, null);
    }

    /**
     * The last ping time lives in SdkCore and is shared by every request, so within two minutes of
     * any ping, no request generates a new id.
     */
    private void ensurePingId() {
        long lastTime = SdkCore.getInstance().getLastPingTime();
        // For example, a last ping at 100000 ms and a current time of 180000 ms give a gap of
        // 80000, which is at most 120000, so no id is created.
        boolean pingedRecently = SystemClock.elapsedRealtime() - lastTime <= 120000;
        if (!pingedRecently) {
            if (pingId == null) {
                // 距上次生成超过两分钟时才生成新的 ping_id
                SdkCore.getInstance().setLastPingTime(SystemClock.elapsedRealtime());
                pingId = IdUtils.digest(UUID.randomUUID().toString());
                ThreadUtils.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        PingReporter.ping(pingId);
                    }
                });
            }
        }
    }

    /**
     * 如果之前出现过域名解析失败，则上报一次 DNS 事件。
     */
    private void reportDnsIfNeeded() {
        if (unknownHost) {
            reportDnsEvent("sdk_http_dns");
            unknownHost = false;
        }
    }

    /**
     * 以同步方式执行当前请求。
     */
    public void execute(ResponseCallback handler) {
        // buildUrl runs on every attempt, so a GET re-encodes its body on each retry.
        String method = getMethod();
        String originUrl = buildUrl();
        HttpURLConnection conn = null;

        // 使用 StringBuilder 来拼接日志。
        StringBuilder stringBuilder = new StringBuilder();

        // 判断当前请求方式是否为 POST。
        boolean isPost = "POST".equalsIgnoreCase(method);

        // 判断是否进行日志输出，如果在调试模式并且不是域名检测，则为 true。
        boolean isLog = Logger.debugEnabled && mode != 2;

        int code = 0;
        String result = null;
        String newUrl = originUrl;
        URL url;
        try {
            // Clears the previous attempt's header and duration before timing starts, so records
            // always describe the current try.
            serverDate = null;
            duration = 0;
            startTime = SystemClock.elapsedRealtime();
            // Tags this thread's socket traffic with the thread id, so Android traffic statistics
            // can attribute it.
            TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
            url = new URL(newUrl);
            String host = url.getHost();

            // 如果已知道无法解析的域名，重新尝试尝试解析域名。
            String hostIp = unknownHost ? DnsResolver.getInstance().resolve(host) : null;
            // A lookup happens only after an earlier UnknownHostException; otherwise dnsIp stays
            // null and the URL is used unchanged.
            dnsIp = hostIp;

            if (dnsIp != null && !dnsIp.isEmpty()) {
                newUrl = originUrl.replaceFirst(host, dnsIp);
                url = new URL(newUrl);
                conn = (HttpURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }

            // HTTPS 连接使用自定义的主机名校验和 SSL 工厂
            if (conn instanceof HttpsURLConnection) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
                httpsConn.setHostnameVerifier(new SafeHostnameVerifier(httpsConn));
                httpsConn.setSSLSocketFactory(new SafeSSLSocketFactory(httpsConn));
            }

            // Runs after dnsIp is set and the connection object exists, so the event carries the
            // resolved IP. An exception raised before this point leaves unknownHost set for the
            // next attempt.
            reportDnsIfNeeded();
            conn.setDoInput(true);
            conn.setDoOutput(isPost);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            // Keeps the original host name in the Host header even when the URL now holds an IP.
            conn.setRequestProperty("Host", host);
            conn.setRequestProperty("appId", SdkCore.getInstance().getAppId());
            conn.setRequestProperty("appVersion", CommonUtils.getAppVersion());
            conn.setRequestProperty("sdkVersion", CommonUtils.getSdkVersion());
            conn.setRequestProperty("deviceID", DeviceInfo.getDeviceId());
            conn.setRequestProperty("deviceTime", String.valueOf(System.currentTimeMillis()));
            conn.setRequestProperty("zoneOffset", decimalFormat.format(DateFormatter.getZoneOffset()));
            conn.setRequestProperty("Content-Type", contentType());
            conn.setRequestProperty("Accept-Language", acceptLanguage);
            // platformId 不为空时携带
            String platformId = SdkCore.getInstance().getPlatformId();
            if (!TextUtils.isEmpty(platformId))
                conn.setRequestProperty("platformId", platformId);

            stringBuilder.append("--> ")
                    .append(method.toUpperCase())
                    .append(" ")
                    .append(newUrl);

            // POST 时写入 body，调试时在日志中输出 body
            if (isPost && body != null) {
                if (isLog) {
                    // Only for debug logging: the encoded body is parsed back into a map and
                    // printed as JSON.
                    Map map = HttpStreamUtils.parseParams(body.encode());
                    JSONObject jsonObject = new JSONObject(map);
                    stringBuilder.append(newLine)
                            .append(jsonObject);
                }
                // Writing the body before connect() means the stream opens the connection itself
                // for POST requests.
                body.writeTo(conn.getOutputStream());
            }

            stringBuilder.append(newLine)
                    .append("--> ")
                    .append(method.toUpperCase());

            if (isLog) {
                Logger.info("SFSDK", stringBuilder.toString());
            }

            // Empties the builder after the request log is emitted, so the response log starts on
            // its own.
            stringBuilder.delete(0, stringBuilder.length());

            conn.connect();

            // Kept for recordAttempt and the DNS event, which format it as the server time.
            serverDate = conn.getHeaderField("Date");
            code = conn.getResponseCode();

            // HttpURLConnection has no input stream for 4xx/5xx status codes; their body is read
            // from the error stream below.
            result = code < 400 ? HttpStreamUtils.readString(conn.getInputStream()) : null;

            stringBuilder.append("<-- ")
                    .append(method.toUpperCase())
                    .append(" ")
                    .append(code)
                    .append(" ")
                    .append(newUrl);

            if (isLog) {
                stringBuilder.append(newLine)
                        .append("Date").append(": ")
                        .append(conn.getHeaderField("Date"))
                        .append(newLine)
                        .append("Content-Type").append(": ")
                        .append(conn.getHeaderField("Content-Type"))
                        .append(newLine);
            }

            // Only a 200 response has its body appended to the log as JSON; any other code takes
            // the error-stream branch.
            if (code == 200) {
                stringBuilder.append(newLine)
                        .append(new JSONObject(result));
            } else {
                // A non-empty error body replaces whatever was read before, including input-stream
                // text read for codes 201 to 399.
                String errorResult = HttpStreamUtils.readString(conn.getErrorStream());
                if (!TextUtils.isEmpty(errorResult)) {
                    result = errorResult;
                }
                stringBuilder.append(newLine)
                        .append(result);
            }
        } catch (Exception e) {
            Logger.error("SFSDK", "The http request execution failed with exception:" + newUrl, e);
            // -1 marks an exception while the network looked connected and -3 one while offline.
            // Neither equals 200, so onResponse counts both as failures.
            code = NetworkMonitor.getInstance().isConnected() ? -1 : -3;
            result = e.toString();
            stringBuilder.append("<-- HTTP FAILED: ")
                    .append(newUrl)
                    .append(newLine)
                    .append(result);

            // Only UnknownHostException sets the flag that makes the next attempt resolve the host
            // through DnsResolver.
            markUnknownHost(e);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The finally block runs after both the success path and the exception path, so every
            // attempt gets a duration and reaches onResponse with its code.
            duration = SystemClock.elapsedRealtime() - startTime;
            stringBuilder.append(newLine)
                    .append("<-- END ")
                    .append(method.toUpperCase())
                    .append(" (")
                    .append(duration)
                    .append("ms)");

            if (isLog) {
                Logger.info("SFSDK", stringBuilder.toString());
            }
            //响应
            onResponse(code, result, handler);
        }
    }
}
