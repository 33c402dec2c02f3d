/*
 * Checks what the Logger and the request log write, using Robolectric's captured log. With debug
 * mode on, messages at each level are logged under one tag and a news request must show its
 * outgoing line under SFSDK. With debug mode off, neither tag may appear at all. The log is
 * cleared before each phase so only that phase's output is inspected.
 */
package app.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import app.api.NewsApi;
import app.api.ServerCase;
import app.sdk.SdkFacade;
import model.NewsItem;

/**
 * What reaches the log: the manifest's xlog.level (INFO), and the game's debug switch, which turns
 * the local log and the request log on and off.
 */
public class LoggerTest extends ServerCase {

    /**
     * Returns only the message texts logged under the tag, in order.
     */
    private static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void manifestLevelAndDebugSwitchDecideWhatIsLogged() throws Exception {
        SdkFacade.getInstance().setDebugMode(true);
        ShadowLog.clear();
        Logger.verbose("W12", "v");
        Logger.debug("W12", "d");
        Logger.info("W12", "i");
        Logger.error("W12", "e", null);
        // Debug is the only level dropped here.
        assertEquals(List.of("v", "i", "e"), messages("W12"));
        ServerCase.<List<NewsItem>>ok(NewsApi::getWindowNews);
        // The request log line contains the API base URL and the "--> " outgoing marker.
        assertTrue(messages("SFSDK").stream().anyMatch(m -> m.contains(API + "/") && m.contains("--> ")));

        SdkFacade.getInstance().setDebugMode(false);
        ShadowLog.clear();
        Logger.warn("W12", "w");
        ServerCase.<List<NewsItem>>ok(NewsApi::getWindowNews);
        // With debug off even a warning is not written, and the request produces no SFSDK lines.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> "W12".equals(l.tag) || "SFSDK".equals(l.tag)));
    }
}
