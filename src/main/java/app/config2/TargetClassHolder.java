package app.config2;

import sdk.core.SdkServiceClass;

public class TargetClassHolder {
    /**
     * Exposes SdkServiceClass as a single shared Class reference.
     */
    public static final Class targetClass = SdkServiceClass.class;
}
