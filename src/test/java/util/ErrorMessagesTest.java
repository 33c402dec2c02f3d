/*
 * Checks that ErrorMessages.getMessage turns code -3 into the app's no-network string, whatever
 * text comes with it. Any other code keeps the server text, or gives the code in parentheses when
 * that text is empty or null.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.StringRes;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Test
    public void mapsNoNetworkAndKeepsServerTexts() {
        assertEquals(RuntimeEnvironment.getApplication().getString(StringRes.network_unavailable),
                ErrorMessages.getMessage(-3, "timeout"));
        assertEquals("Wrong password", ErrorMessages.getMessage(1002, "Wrong password"));
        assertEquals("(1002)", ErrorMessages.getMessage(1002, ""));
        assertEquals("(-1)", ErrorMessages.getMessage(-1, null));
    }
}
