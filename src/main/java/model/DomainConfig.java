/*
 * Ordered map of domains, with the first entry taken as the one in use. It is built either from a
 * caller's map or from a reply in the shape toJson writes, so the two round-trip.
 */
package model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's domain map (key to DomainInfo) in order of preference; the first entry is the one in
 * use. toJson gives the shape of the domain map reply ({data: {key: DomainInfo}}), which the JSON
 * constructor reads back.
 */
public class DomainConfig {
    private final Map<String, DomainInfo> domains;

    public DomainConfig(Map<String, DomainInfo> domains) {
        // The copy keeps the given map's iteration order, and later changes to the caller's map do
        // not reach this config.
        this.domains = new LinkedHashMap<>(domains);
    }

    public DomainConfig(JSONObject json) {
        domains = new LinkedHashMap<>();
        JSONObject data = json.optJSONObject("data");
        // A missing "data" leaves the map empty, which makes getDomainInfo null and isValid false.
        // Entries that are not objects are skipped, and the order follows data.keys().
        for (Iterator<String> it = data == null ? null : data.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            JSONObject info = data.optJSONObject(key);
            if (info != null) {
                domains.put(key, new DomainInfo(info));
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, DomainInfo> e : domains.entrySet()) {
            data.put(e.getKey(), e.getValue().toJson());
        }
        return new JSONObject().put("data", data);
    }

    /** The domain in use: the first of the map, or null for an empty map. */
    public DomainInfo getDomainInfo() {
        return domains.isEmpty() ? null : domains.values().iterator().next();
    }

    public boolean isValid() {
        DomainInfo info = getDomainInfo();
        // Only the first entry is checked; a valid later entry does not make the config valid.
        return info != null && info.isValid();
    }
}
