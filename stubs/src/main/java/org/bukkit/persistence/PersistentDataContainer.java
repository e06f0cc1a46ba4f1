// Stand-in for org.bukkit.persistence.PersistentDataContainer: custom data kept by key and type.
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public synchronized <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        // A null value is stored as null here, whereas Bukkit rejects it with
        // IllegalArgumentException.
        values.put(key, type.getComplexType().cast(value));
    }

    public synchronized <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public synchronized <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key);
        if (value != null && !type.getComplexType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName() + ") cannot store " + type.getComplexType().getSimpleName());
        }
        return type.getComplexType().cast(value);
    }

    public synchronized void remove(NamespacedKey key) {
        values.remove(key);
    }
}
