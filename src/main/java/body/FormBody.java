/*
 * Encodes a map as an application/x-www-form-urlencoded body for RequestBody.
 */
package body;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Form body: "k1=v1&k2=v2" in the map's order, keys and values URL-encoded as UTF-8; a null value
 * gives "k=".
 */
public class FormBody extends RequestBody {

    private final Map params;

    public FormBody(Map params) {
        this.params = params;
    }

    @Override
    public String contentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        // A null map gives an empty body rather than throwing.
        if (params == null) {
            return "";
        }
        try {
            for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                // '&' goes only between pairs, so there is never a leading or trailing separator.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder turns spaces into '+' and escapes reserved characters: key "a b" with
                // value "x&y" becomes "a+b=x%26y".
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
