package util;

/**
 * Stands where the packed settings text would be unwrapped. It decodes nothing: it returns null,
 * so callers (SdkConfig) take their plain fallback settings.
 */
public final class StringUnwrapper {

    private StringUnwrapper() {
    }

    public static String unwrap(String packed) {
        return null;
    }
}
