// Stand-in for the server's synced entity data: a value per key over registered defaults.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DataWatcher {
    private final Map<DataWatcherObject<?>, Object> defaults = new LinkedHashMap<>();
    private final Map<DataWatcherObject<?>, Object> values = new LinkedHashMap<>();

    /** One entry as sent in a metadata packet. */
    public record Item<T>(DataWatcherObject<T> key, T value) {
    }

    public synchronized <T> void register(DataWatcherObject<T> key, T value) {
        defaults.put(key, value);
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(DataWatcherObject<T> key) {
        // An unregistered key gives null here, where the server's synced data throws.
        return (T) values.get(key);
    }

    public <T> void set(DataWatcherObject<T> key, T value) {
        b(key, value);
    }

    public synchronized <T> void b(DataWatcherObject<T> key, T value) {
        if (!values.containsKey(key))
            throw new IllegalArgumentException("Unknown data key " + key.a());
        values.put(key, value);
    }

    /** The entries whose value differs from the registered default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized List<Item<?>> c() {
        List<Item<?>> changed = new ArrayList<>();
        for (Map.Entry<DataWatcherObject<?>, Object> e : values.entrySet()) {
            if (!Objects.equals(e.getValue(), defaults.get(e.getKey())))
                changed.add(new Item(e.getKey(), e.getValue()));
        }
        return changed;
    }
}
