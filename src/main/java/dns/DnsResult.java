/*
 * Parses a DNS JSON answer into the host name and at most one IPv4 address.
 */
package dns;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A DNS-over-HTTPS JSON answer for one host: {Status, Answer:[{name, type, TTL, data}]}.
 */
public class DnsResult {

    private final String host;
    private String ip;

    /**
     * Keeps the first A record (type 1) when Status is 0 (NOERROR).
     */
    public DnsResult(String host, JSONObject json) {
        this.host = host;
        JSONArray answers = json.optJSONArray("Answer");
        // A missing Status reads as -1, so only an explicit 0 together with an Answer array is
        // searched.
        if (json.optInt("Status", -1) == 0 && answers != null) {
            // The ip == null test ends the loop at the first A record that has data; a type-1
            // entry without data leaves ip null, and the search goes on.
            for (int i = 0; i < answers.length() && ip == null; i++) {
                JSONObject answer = answers.optJSONObject(i);
                if (answer != null && answer.optInt("type") == 1) {
                    ip = answer.optString("data", null);
                }
            }
        }
    }

    public String getHost() {
        return host;
    }

    /** The resolved IPv4 address, or null when there was none. */
    public String getIp() {
        return ip;
    }
}
