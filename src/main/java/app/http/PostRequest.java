/*
 * Sends the form body as a POST to the URL unchanged, with the body written by execute.
 */
package app.http;

import java.util.Map;

public class PostRequest extends HttpRequest {

    public PostRequest(String url, Map map) {
        super(url, map);
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String buildUrl() {
        return url;
    }
}
