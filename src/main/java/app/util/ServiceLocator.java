/*
 * Keeps one shared instance per class, made by reflection on first request.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates one instance per service class (public no-argument constructor) and hands it out again.
 */
public final class ServiceLocator {

    /**
     * Read and written only inside the synchronized getService, so two threads asking at once
     * still get a single instance.
     */
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    private ServiceLocator() {
    }

    /**
     * Returns null when the class cannot be instantiated.
     */
    public static synchronized Object getService(Class<?> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            try {
                // Needs an accessible no-argument constructor. On failure nothing is cached, so
                // each later call tries again and again returns null while it keeps failing.
                service = serviceClass.newInstance();
                SERVICES.put(serviceClass, service);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return service;
    }
}
