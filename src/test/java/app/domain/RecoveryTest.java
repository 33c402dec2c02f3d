/*
 * Exercises how the SDK finds and keeps a working API domain. The domain map loaded in ServerCase
 * setup is checked and probed, DNS over HTTPS is queried directly, and then the current domain is
 * swapped with useDomain to force the HTTP layer into its DNS retry or its domain replacement.
 * Because useDomain replaces the singleton's domain config, each test relies on ServerCase setup
 * loading the map again.
 */
package app.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import app.api.DnsApi;
import app.api.DomainApi;
import app.api.GiftApi;
import app.api.NewsApi;
import app.api.ServerCase;
import core.SdkCore;
import dns.DnsResult;
import model.DomainConfig;
import model.DomainInfo;
import model.GiftItem;
import model.NewsItem;

/** Domain map and probe (DomainApi), DNS over HTTPS (DnsApi) and app.http's retry and recovery. */
public class RecoveryTest extends ServerCase {

    /**
     * Replaces the whole domain config with a single "sdk" entry whose apiUrl is the given
     * address.
     */
    private static void useDomain(String apiUrl) throws Exception {
        DomainInfo info = new DomainInfo(new JSONObject().put("apiUrl", apiUrl));
        SdkCore.getInstance().setDomainConfig(new DomainConfig(Collections.singletonMap("sdk", info)));
    }

    @Test
    public void domainMapIsLoadedAndProbed() throws Exception {
        // the map came from sdk_domain_config's domainUrl (see ServerCase), with the game server ip
        assertEquals("127.0.0.1", SdkCore.getInstance().getGameServerIp());
        // The map request is made during ServerCase setup, so the stub server has already recorded
        // it.
        assertTrue(server.requests.contains("GET /domain/list"));
        JSONObject probe = ok(cb -> DomainApi.probeDomain(API, cb));
        assertTrue(probe.has("data"));
    }

    @Test
    public void hostIsResolvedOverHttps() throws Exception {
        DnsResult known = ok(cb -> DnsApi.resolveHostViaDns("api.stub.local", cb));
        assertEquals("127.0.0.1", known.getIp());
        // An unknown host still yields a successful answer, with a null IP rather than a failure.
        DnsResult unknown = ok(cb -> DnsApi.resolveHostViaDns("nowhere.invalid", cb));
        assertNull(unknown.getIp());
    }

    @Test
    public void unknownHostIsRetriedThroughDnsOverHttps() throws Exception {
        // the system resolver does not know the host; the retry asks /resolve and uses its IP
        useDomain("http://api.stub.local:18080");
        // The request only succeeds if the DNS-over-HTTPS retry supplied the host's IP.
        List<NewsItem> news = ok(NewsApi::getWindowNews);
        assertEquals(1, news.size());
        assertTrue(server.requests.contains("GET /resolve"));
    }

    @Test
    public void deadDomainIsReplacedByOneOfTheMap() throws Exception {
        // Nothing listens on port 18089, so the request fails with code -1.
        useDomain("http://127.0.0.1:18089");
        assertEquals(-1, ServerCase.<List<GiftItem>>failed(cb -> GiftApi.getGiftList("u1", cb)));
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms, for up to 20 seconds, until the current domain has been switched back
        // to the map's working API address.
        while (!API.equals(SdkCore.getInstance().getDomainInfo().getApiUrl())) {
            assertTrue("domain not recovered", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Once replaced, requests succeed again on the recovered domain.
        ServerCase.<List<NewsItem>>ok(NewsApi::getWindowNews);
    }
}
