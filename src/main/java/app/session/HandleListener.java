package app.session;

/**
 * Told about a Handle (see Handle.of); the shared empty Handle never calls it.
 */
public interface HandleListener {
}
