/*
 * Feeds JavaScript exceptions to the native helper and checks that tracking removes duplicates by
 * backtrace, not by message.
 */
package com.obreza.sdk;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;

public class JSExceptionReportTest extends BridgeCase {

    @Test
    public void eachDistinctBacktraceIsTrackedOnce() {
        tracked.clear();
        Cocos2dxHelper.reportException("TypeError: a", "at a (main.js:1)");
        // A repeat of the same backtrace is dropped, while the same message with a new backtrace
        // is tracked, so three reports give two events.
        Cocos2dxHelper.reportException("TypeError: a", "at a (main.js:1)");
        Cocos2dxHelper.reportException("TypeError: a", "at b (main.js:2)");
        idle(100);
        // the SDK's own init events may reach the recorder meanwhile: only js_exception counts here
        assertEquals(List.of("js_exception {traceback=at a (main.js:1)}", "js_exception {traceback=at b (main.js:2)}"),
                tracked.stream().filter(e -> e.startsWith("js_exception")).collect(Collectors.toList()));
    }
}
