/*
 * Turns DnsApi's asynchronous lookup into a blocking call. resolve starts the request, waits on a
 * latch that either callback opens, and returns what the success callback stored.
 */
package dns;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.api.DnsApi;
import app.sdk.ResultCallback;

/**
 * Resolves a host through DnsApi when the system resolver has failed (app.http calls it after an
 * UnknownHostException). Blocks the calling worker until the answer or 8 s.
 */
public class DnsResolver {

    private static final DnsResolver INSTANCE = new DnsResolver();

    public static DnsResolver getInstance() {
        return INSTANCE;
    }

    /**
     * @return the host's IPv4 address, or null when the lookup failed
     */
    public String resolve(String host) {
        // A one-element array, so the anonymous callback can write the answer into a final local.
        final String[] ip = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        DnsApi.resolveHostViaDns(host, new ResultCallback<DnsResult>() {
            @Override
            public void onSuccess(DnsResult result) {
                ip[0] = result.getIp();
                done.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                done.countDown();
            }
        });
        try {
            // After 8 s without an answer the wait ends and null is returned; a result that
            // arrives later writes into an array nobody reads.
            done.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ip[0];
    }
}
