/*
 * Builds calls to the SDK's API. ServerRequest gathers form or query parameters and a mode, build
 * resolves the full URL at that moment, and Call sends it through Transport with the envelope
 * check on, so onResponse only sees replies whose code is 0.
 */
package net;

import java.util.LinkedHashMap;
import java.util.Map;

import core.SdkCore;
import model.DomainInfo;

/**
 * Requests to the SDK's own API: the path is put after the current API domain
 * (SdkCore's domain info) and the reply's {code, msg, data} envelope is checked.
 */
public final class ServerRequests {

    private ServerRequests() {
    }

    public static class ServerRequest {
        private final String path;
        private final int mode;
        private final Map<String, Object> params = new LinkedHashMap<>();

        public ServerRequest(String path) {
            this(path, 0);
        }

        /**
         * @param mode app.http mode: 0 normal (one retry, domain recovery), 3 no failure report
         */
        public ServerRequest(String path, int mode) {
            this.path = path;
            this.mode = mode;
        }

        public ServerRequest addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Call build() {
            // The domain is read when build runs and stored in the Call, so a domain change
            // between build and send is not picked up.
            DomainInfo domain = SdkCore.getInstance().getDomainInfo();
            // With no domain info yet the URL is just the path, such as "/order/create", with no
            // API URL in front.
            return new Call((domain == null ? "" : domain.getApiUrl()) + path, params, mode);
        }
    }

    public static class Call {
        private final String url;
        private final Map<String, Object> params;
        private final int mode;

        Call(String url, Map<String, Object> params, int mode) {
            this.url = url;
            this.params = params;
            this.mode = mode;
        }

        /** POSTs the params as a form. */
        public void send(RequestListener listener) {
            Transport.run(true, url, params, mode, true, listener);
        }

        /** GETs with the params as the query. */
        public void fetch(RequestListener listener) {
            Transport.run(false, url, params, mode, true, listener);
        }
    }
}
