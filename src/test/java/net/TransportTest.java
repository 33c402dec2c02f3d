/*
 * Tests how the net layer turns failures into onFailed codes, against the server that ServerCase
 * runs. In one test the server and the active network are both removed, so a news request ends
 * with -3. The other test sends raw requests through a helper whose onResponse requires an object
 * under "data". A return of 0 there means success, while a reply whose "data" is not an object and
 * an HTTP 404 both give -1.
 */
package net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.api.NewsApi;
import app.api.ServerCase;
import model.NewsItem;

/** The net layer's failure rules: offline, unreadable replies and HTTP errors reach onFailed. */
public class TransportTest extends ServerCase {

    /** Sends to path with a listener that reads "data" as an object; the code of onFailed, or 0. */
    private static int sendReadingDataObject(String path) throws Exception {
        // The code stays 0 unless onFailed runs, so 0 means onResponse finished without throwing.
        int[] code = {0};
        // The latch is counted down on both paths, so await(done) returns whichever way the
        // request ends.
        CountDownLatch done = new CountDownLatch(1);
        new ServerRequests.ServerRequest(path).build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                // getJSONObject throws JSONException when "data" is missing or is not an object;
                // the throws clause lets it reach the net layer.
                json.getJSONObject("data");
                done.countDown();
            }

            @Override
            public void onFailed(int c, String msg) {
                code[0] = c;
                done.countDown();
            }
        });
        await(done);
        return code[0];
    }

    @Test
    public void unreachableServerWhileOfflineIsMinusThree() throws Exception {
        server.stop();
        server = null;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reads as offline, and this gives -3 rather than
        // the -1 of the HTTP error cases.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-3, ServerCase.<List<NewsItem>>failed(NewsApi::getWindowNews));
    }

    @Test
    public void exceptionInOnResponseAndHttpErrorBecomeFailures() throws Exception {
        assertEquals(0, sendReadingDataObject("/server/sdkclient/config"));
        // the news reply's "data" is an array: the JSONException thrown in onResponse becomes onFailed
        assertEquals(-1, sendReadingDataObject("/gift/sofishwindowNews"));
        // the stand-in answers 404 to an unknown path
        assertEquals(-1, sendReadingDataObject("/no/such/api"));
    }
}
