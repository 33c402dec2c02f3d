/*
 * Supplies remote settings: an enabled flag, a settings object, a rate, and an asynchronous
 * snapshot fetch.
 */
package app.config;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import settings.Settings;

public interface RemoteConfig {
    Boolean isEnabled();

    Settings getSettings();

    Double getRate();

    Object fetchSnapshot(Continuation continuation);

    public abstract static class Defaults {
        /**
         * This default fetch does no work and completes at once with Unit.
         */
        public static Object fetchSnapshotDefault(RemoteConfig config, Continuation continuation) {
            return Unit.INSTANCE;
        }
    }
}
