/*
 * set walks the helper's class chain and, recursively, every parent interface, so a lookup by any
 * interface it reaches finds it. When two helpers share an interface, the later set replaces the
 * earlier entry for it.
 */
package com.cs.bd.infoflow.sdk.core.wrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the helpers the host hands to the SDK, kept under each interface they implement.
 */
public class Wrappers {
    /**
     * ConcurrentHashMap, so helpers can be set and fetched on different threads; keys are only
     * ever interfaces, never concrete classes.
     */
    private static final Map<Class<?>, Object> WRAPPERS = new ConcurrentHashMap<>();

    public static void set(Object wrapper) {
        // The wrapper must be non-null, since getClass is called on it.
        for (Class<?> c = wrapper.getClass(); c != null; c = c.getSuperclass()) {
            register(c, wrapper);
        }
    }

    private static void register(Class<?> type, Object wrapper) {
        for (Class<?> i : type.getInterfaces()) {
            WRAPPERS.put(i, wrapper);
            register(i, wrapper);
        }
    }

    /**
     * Throws IllegalStateException when no helper of that type was set.
     */
    public static <T> T get(Class<T> type) {
        T wrapper = getSafe(type);
        if (wrapper == null) {
            throw new IllegalStateException(type.getSimpleName() + " is not set");
        }
        return wrapper;
    }

    public static <T> T getSafe(Class<T> type) {
        // Class.cast of null yields null, so an unset type returns null here instead of throwing.
        return type.cast(WRAPPERS.get(type));
    }
}
