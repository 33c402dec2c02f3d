/*
 * Immutable pair of an HTTP status code and the response body text, both fixed at construction.
 */
package app.net;

/**
 * Status code and body text of one HttpGet.
 */
public class HttpResult {

    private final int code;
    private final String response;

    public HttpResult(int code, String response) {
        this.code = code;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }
}
