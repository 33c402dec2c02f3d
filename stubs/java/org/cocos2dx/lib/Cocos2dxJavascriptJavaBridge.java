// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge (the engine is not part of this build).
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the scripts handed to the JS engine, so the game side can be seen. */
public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Executes nothing and returns 0; the engine's native evalString runs the script.
     */
    public static int evalString(String value) {
        evaluated.add(value);
        return 0;
    }

    /** The scripts evaluated so far, oldest first (the list itself: clearing it forgets them). */
    public static List<String> getEvaluated() {
        return evaluated;
    }
}
