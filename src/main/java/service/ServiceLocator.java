package service;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * One instance per service class. A concrete class with a no-argument constructor is made on
 * first use; for any other class get returns null.
 */
public final class ServiceLocator {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    private ServiceLocator() {
    }

    public static synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null && !type.isInterface() && !Modifier.isAbstract(type.getModifiers())) {
            try {
                service = type.getDeclaredConstructor().newInstance();
                services.put(type, service);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return type.cast(service);
    }
}
