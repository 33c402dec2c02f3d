/*
 * Base for API tests that need a running stub server and the domain map the SDK would load at
 * init. Before each test the server starts on port 18080 and the domain config is requested and
 * awaited. The helpers turn a callback-style API call into a blocking one: call captures success
 * or failure in an Answer, ok and failed assert which one it was, and guest logs a device in.
 * Waiting always pumps the main looper, so callbacks posted to the main thread can run while the
 * test thread blocks.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.domain.Recovery;
import app.sdk.ResultCallback;
import core.SdkCore;
import model.LoginInfo;
import model.UserInfo;
import server.StubServer;

/**
 * Starts the server stand-in and loads the domain map the way init does (Recovery ->
 * SdkCore.setDomainConfig); helpers wait for an API call's answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
    /**
     * Must match the port the stub server is started on, since the loaded domain map is checked
     * against it.
     */
    public static final String API = "http://127.0.0.1:18080";
    protected StubServer server;

    /** What a ResultCallback heard. */
    public static final class Answer<T> {
        public boolean ok;
        /**
         * Set only on success; stays null when the call failed.
         */
        public T value;
        /**
         * Set only on failure, so it stays 0 after a success.
         */
        public int code;
        public String msg;
    }

    @Before
    public void startServer() throws Exception {
        // Started before the domain request so that request has a server to answer it.
        server = new StubServer(18080).start();
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down as soon as any config is delivered; whether it is the expected one
        // is checked afterwards.
        Recovery.requestDomainConfig(config -> done.countDown());
        await(done);
        // Proves the map was loaded from the stub server before any test runs.
        assertEquals(API, SdkCore.getInstance().getDomainInfo().getApiUrl());
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Waits in 10 ms slices and idles the main looper between them so main-thread callbacks run;
     * fails the test after 20 seconds.
     */
    public static void await(CountDownLatch done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
            assertTrue("no answer in time", System.currentTimeMillis() < end);
        }
    }

    /**
     * Either callback path counts the latch down, so call returns after the first answer. The
     * Answer fields are written before countDown, which makes them visible to the caller once
     * await returns.
     */
    public static <T> Answer<T> call(Consumer<ResultCallback<T>> request) throws InterruptedException {
        Answer<T> a = new Answer<>();
        CountDownLatch done = new CountDownLatch(1);
        request.accept(new ResultCallback<T>() {
            @Override
            public void onSuccess(T value) {
                a.ok = true;
                a.value = value;
                done.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                a.code = code;
                a.msg = msg;
                done.countDown();
            }
        });
        await(done);
        return a;
    }

    public static <T> T ok(Consumer<ResultCallback<T>> request) throws InterruptedException {
        Answer<T> a = call(request);
        // The failure message carries the server's code and text.
        assertTrue("failed: " + a.code + " " + a.msg, a.ok);
        return a.value;
    }

    public static <T> int failed(Consumer<ResultCallback<T>> request) throws InterruptedException {
        Answer<T> a = call(request);
        assertFalse("unexpected success", a.ok);
        // Returns the failure code so tests can assert it.
        return a.code;
    }

    /**
     * Logs in with login type 1, using the device id as the uid, and returns the logged-in user.
     */
    public static UserInfo guest(String deviceId) throws InterruptedException {
        LoginInfo info = new LoginInfo();
        info.setType(1);
        info.setUid(deviceId);
        return ok(cb -> AccountApi.login(info, cb));
    }
}
