package ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Checks the certificate against the request's "Host" header, which keeps the original host name
 * when app.http has put a resolved IP into the URL; without that header the URL host is used.
 */
public class SafeHostnameVerifier implements HostnameVerifier {

    private final HttpsURLConnection conn;

    public SafeHostnameVerifier(HttpsURLConnection conn) {
        this.conn = conn;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(SafeSSLSocketFactory.hostOf(conn, hostname), session);
    }
}
