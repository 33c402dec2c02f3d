/*
 * A subclass supplies contentType and encode; writeTo sends the encoded text.
 */
package body;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Body of an app.http request: its content type, its encoded text (also used as the GET query)
 * and the write of that text to the connection.
 */
public abstract class RequestBody {

    public abstract String contentType();

    public abstract String encode();

    /**
     * Writes the encoded body, then flushes and closes the stream (the caller never closes it).
     */
    public void writeTo(OutputStream out) throws IOException {
        try {
            // Always encoded as UTF-8, whatever contentType says.
            out.write(encode().getBytes("UTF-8"));
            out.flush();
        } finally {
            // Closed even when the write or flush throws.
            out.close();
        }
    }
}
