/*
 * Gives out component implementations from one process-wide instance. getComponentAPI first looks
 * in a cache keyed by ComponentAPIKey. On a miss it asks ServiceLoader for implementations of the
 * contract, takes the first one and caches it. The method is synchronized, so two threads asking
 * at once cannot load and cache two different instances.
 */
package com.brivitra.patientengagement.core.component;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Finds the installed implementation of a component contract through {@link ServiceLoader}.
 */
public final class ComponentAPIProvider {
    private static final ComponentAPIProvider instance = new ComponentAPIProvider();

    /**
     * Keyed by ComponentAPIKey, not by contract class. Asking for the same key with a different
     * contract returns the cached object cast to that contract.
     */
    private final Map<ComponentAPIKey, IComponentAPI> components = new HashMap<>();

    private ComponentAPIProvider() {
    }

    public static ComponentAPIProvider getInstance() {
        return instance;
    }

    /**
     * The component installed for the key, found once and then cached, or null when no
     * implementation of the contract is installed.
     */
    @Nullable
    public synchronized <T extends IComponentAPI> T getComponentAPI(ComponentAPIKey key, Class<T> contract) {
        IComponentAPI component = components.get(key);
        if (component == null) {
            // Uses the contract's own class loader, so implementations visible to the loader that
            // defined the contract are found.
            Iterator<T> found = ServiceLoader.load(contract, contract.getClassLoader()).iterator();
            if (!found.hasNext()) {
                // Nothing is cached on a miss, so the next call searches again.
                return null;
            }
            // When several implementations are installed, only the first the iterator yields is
            // used.
            component = found.next();
            components.put(key, component);
        }
        // Throws ClassCastException if the cached object does not implement the requested
        // contract.
        return contract.cast(component);
    }
}
