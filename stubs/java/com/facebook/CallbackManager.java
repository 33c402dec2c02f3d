// Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (not served here).
package com.facebook;

/**
 * The real one takes the dialogs' activity results; the stand-in dialogs answer at once.
 */
public interface CallbackManager {
    final class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
