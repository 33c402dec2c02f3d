/*
 * Keeps the SDK's API domain working: requestDomainConfig loads the map at startup, and
 * onRequestFailed or startRecovery probe the current domain and walk the map when it does not
 * answer. Every loaded map passes through apply, which builds the DomainConfig, sets it on SdkCore
 * and saves it, so the config in use and the saved one match. Map loading falls back to builtInMap
 * on any failure. Probing moves through nested callbacks one entry at a time, guarded by the
 * running flag.
 */
package app.domain;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.DomainApi;
import app.logger.Logger;
import app.sdk.ConfigCallback;
import app.sdk.ResultCallback;
import core.SdkCore;
import model.DomainConfig;
import model.DomainInfo;
import sdk.core.SdkHelper;

/**
 * The SDK's API domains: loads the domain map (from SdkConfig's "domainUrl", or the built-in map
 * in SdkConfig's domain detail when that fails) and, when requests keep failing, switches to the
 * first domain of the map that answers its probe. The domain in use is the map's first entry.
 */
public final class Recovery {

    /**
     * True while a recovery is in flight. It is cleared on each end path: the current domain
     * answers, a domain is switched to, or the map runs out.
     */
    private static final AtomicBoolean running = new AtomicBoolean();

    private Recovery() {
    }

    /** A request to the API domain failed for good while the device is online. */
    public static void onRequestFailed() {
        startRecovery();
    }

    /**
     * Loads the domain map and hands the resulting (never null) config to the callback; it is
     * also set on SdkCore and cached.
     */
    public static void requestDomainConfig(final ConfigCallback callback) {
        loadMap(new ResultCallback<Map<String, DomainInfo>>() {
            @Override
            public void onSuccess(Map<String, DomainInfo> map) {
                callback.accept(apply(map));
            }

            @Override
            public void onFailed(int code, String msg) {
                // The built-in map can be empty when the domain detail is not valid JSON, and it
                // is applied anyway.
                callback.accept(apply(builtInMap()));
            }
        });
    }

    /**
     * Probes the API domain in use; when it does not answer, reloads the map and moves the first
     * domain that answers to the front. One recovery runs at a time.
     */
    public static void startRecovery() {
        DomainInfo current = SdkCore.getInstance().getDomainInfo();
        // With no domain in use there is nothing to probe, and this check comes before
        // compareAndSet so the flag is not left set. A caller that loses the compareAndSet returns
        // at once.
        if (current == null || !running.compareAndSet(false, true)) {
            return;
        }
        DomainApi.probeDomain(current.getApiUrl(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                running.set(false);
            }

            @Override
            public void onFailed(int code, String msg) {
                loadMap(new ResultCallback<Map<String, DomainInfo>>() {
                    @Override
                    public void onSuccess(Map<String, DomainInfo> map) {
                        // Entries are probed in map order, so the first entry that answers wins.
                        probeNext(map, map.entrySet().iterator());
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Map<String, DomainInfo> map = builtInMap();
                        probeNext(map, map.entrySet().iterator());
                    }
                });
            }
        });
    }

    /**
     * Each failed probe recurses with the same iterator, so the walk advances one entry per
     * callback.
     */
    private static void probeNext(final Map<String, DomainInfo> map, final Iterator<Map.Entry<String, DomainInfo>> it) {
        if (!it.hasNext()) {
            Logger.warn("SFSDK", "No domain of the domain map answers.");
            running.set(false);
            return;
        }
        final Map.Entry<String, DomainInfo> entry = it.next();
        DomainApi.probeDomain(entry.getValue().getApiUrl(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // LinkedHashMap keeps the first insertion order, and putAll on the existing key
                // only updates its value. So for a map a, b, c where b answers, the result is b,
                // a, c.
                Map<String, DomainInfo> ordered = new LinkedHashMap<>();
                ordered.put(entry.getKey(), entry.getValue());
                ordered.putAll(map);
                apply(ordered);
                Logger.info("SFSDK", "Sdk api domain switched to " + entry.getValue().getApiUrl());
                running.set(false);
            }

            @Override
            public void onFailed(int code, String msg) {
                probeNext(map, it);
            }
        });
    }

    private static DomainConfig apply(Map<String, DomainInfo> map) {
        DomainConfig config = new DomainConfig(map);
        SdkCore.getInstance().setDomainConfig(config);
        SdkHelper.saveDomainConfig(config);
        return config;
    }

    /**
     * optString gives an empty string when domainUrl is missing, and url stays null when parsing
     * throws. isEmpty treats both as no URL, and the callback then fails synchronously with -1.
     */
    private static void loadMap(ResultCallback<Map<String, DomainInfo>> callback) {
        String url = null;
        try {
            url = new JSONObject(SdkCore.getInstance().getSdkConfig().getSdkDomainConfig()).optString("domainUrl");
        } catch (Exception e) {
            Logger.warn("SFSDK", "Sdk domain config is not valid JSON.");
        }
        if (TextUtils.isEmpty(url)) {
            callback.onFailed(-1, "No domain url");
        } else {
            DomainApi.requestDomainMap(url, callback);
        }
    }

    /** The map packed in SdkConfig's domain detail, same shape as the domain map reply. */
    private static Map<String, DomainInfo> builtInMap() {
        Map<String, DomainInfo> map = new LinkedHashMap<>();
        try {
            JSONObject detail = new JSONObject(SdkCore.getInstance().getSdkConfig().getSdkDomainDetail());
            JSONObject data = detail.getJSONObject("data");
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, new DomainInfo(data.getJSONObject(key)));
            }
            // Set only after every entry has parsed. A JSONException partway through the loop
            // skips it but keeps the entries already added.
            SdkCore.getInstance().setGameServerIp(detail.optString("gameServerIp"));
        } catch (JSONException e) {
            Logger.warn("SFSDK", "Sdk domain detail is not valid JSON.");
        }
        return map;
    }
}
