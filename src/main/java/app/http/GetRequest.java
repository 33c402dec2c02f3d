/*
 * Issues a GET request whose encoded form body is appended to the URL as a query string.
 */
package app.http;

import android.text.TextUtils;

import java.util.Map;

public class GetRequest extends HttpRequest {

    public GetRequest(String url, Map params) {
        super(url, params);
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    protected String buildUrl() {
        String result = url;
        String bodyStr = body.encode();
        if (!TextUtils.isEmpty(bodyStr)) {
            // For example, with body "b=2", "/p?a=1" becomes "/p?a=1&b=2", "/p?a=1&" also becomes
            // "/p?a=1&b=2", and "/p" becomes "/p?b=2". An empty body leaves the URL unchanged.
            if (result.contains("?")) {
                if (!result.endsWith("&")) {
                    result += "&";
                }

                result += bodyStr;
            } else {
                result += "?" + bodyStr;
            }
        }

        return result;
    }
}
