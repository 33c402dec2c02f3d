package analytics;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.thinking.ThinkingAnalytics;
import cn.thinkingdata.analytics.TDAnalytics;

/**
 * A channel's queue: its own events only, held while the channel is disabled, run once.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAnalyticsTest {

    private static long count(String event) {
        synchronized (TDAnalytics.getEvents()) {
            return TDAnalytics.getEvents().stream().filter(e -> event.equals(e.optString("#event_name"))).count();
        }
    }

    private static ThinkingAnalytics channel(String name) {
        ThinkingAnalytics channel = new ThinkingAnalytics();
        channel.init(RuntimeEnvironment.getApplication(), name);
        return channel;
    }

    @Test
    public void disabledChannelHoldsItsEventsUntilEnabled() {
        ThinkingAnalytics held = channel("HeldChannel");
        ThinkingAnalytics open = channel("OpenChannel");
        held.setEnabled(false);
        held.track("held_event", new HashMap());
        open.track("open_event", new HashMap());
        assertEquals(0, count("held_event"));
        assertEquals(1, count("open_event"));

        held.setEnabled(true);
        held.executeTasks();
        held.executeTasks();
        assertEquals(1, count("held_event"));
        assertEquals(1, count("open_event"));
    }
}
