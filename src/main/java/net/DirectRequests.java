/*
 * Builds a GET call to a fixed absolute URL. DirectRequest collects query parameters in insertion
 * order, build wraps them in a Call, and the chosen Call method passes its app.http mode to
 * Transport with the envelope check off, so the listener gets whatever JSON object the server
 * returned.
 */
package net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * GET requests to absolute URLs (DNS over HTTPS, domain probe, domain map). The reply is handed
 * over whole, without the envelope check; the verbs differ in app.http mode.
 */
public final class DirectRequests {

    private DirectRequests() {
    }

    public static class DirectRequest {
        private final String url;
        /**
         * LinkedHashMap keeps parameters in the order added; adding a key twice keeps its first
         * position but takes the last value.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();

        public DirectRequest(String url) {
            this.url = url;
        }

        public DirectRequest addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Call build() {
            // The map is passed on, not copied, so an addParam after build also changes the built
            // Call.
            return new Call(url, params);
        }
    }

    public static class Call {
        private final String url;
        private final Map<String, Object> params;

        Call(String url, Map<String, Object> params) {
            this.url = url;
            this.params = params;
        }

        /** DNS lookup: mode 3, no retry of its own and no failure report. */
        public void query(RequestListener listener) {
            Transport.run(false, url, params, 3, false, listener);
        }

        /** Domain probe: mode 1, a single attempt. */
        public void get(RequestListener listener) {
            Transport.run(false, url, params, 1, false, listener);
        }

        /** Domain map: mode 2, a single attempt reported as sdk_domain_failed. */
        public void load(RequestListener listener) {
            Transport.run(false, url, params, 2, false, listener);
        }
    }
}
