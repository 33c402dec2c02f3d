package settings;

/**
 * The settings block of a remote config snapshot (RemoteConfig.getSettings). Nothing reads a
 * field of it yet.
 */
public class Settings {
}
