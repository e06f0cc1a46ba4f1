// Stand-in for org.bukkit.configuration.MemorySection: a section over an ordered map; '.' separates path segments
// and an empty segment ("a..b") names the same section.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String fullPath;

    protected MemorySection() {
        // A root section that is not a Configuration fails here with ClassCastException, whereas
        // Bukkit throws IllegalStateException.
        root = (Configuration) this;
        fullPath = "";
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.root = parent.getRoot();
        this.fullPath = parent.getCurrentPath().isEmpty() ? path : parent.getCurrentPath() + "." + path;
    }

    private static String[] split(String path) {
        return java.util.Arrays.stream(path.split("\\.")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    private Object getDefault(String p) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? p : fullPath + "." + p);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        if (root.options().copyDefaults() && getDefault("") instanceof ConfigurationSection d && d != this) {
            result.addAll(d.getKeys(deep));
        }
        collect(result, "", deep, false, null);
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        // Default values are not merged in even with copyDefaults on, whereas Bukkit's getValues
        // adds them as getKeys does above.
        collect(null, "", deep, true, result);
        return result;
    }

    private void collect(Set<String> keys, String prefix, boolean deep, boolean values, Map<String, Object> out) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String k = prefix + e.getKey();
            if (values) {
                out.put(k, e.getValue());
            } else {
                keys.add(k);
            }
            if (deep && e.getValue() instanceof MemorySection s) {
                s.collect(keys, k + ".", true, values, out);
            }
        }
    }

    @Override
    public boolean contains(String p) {
        return get(p) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public Object get(String p) {
        return get(p, getDefault(p));
    }

    @Override
    public Object get(String p, Object def) {
        String[] keys = split(p);
        if (keys.length == 0) {
            return this;
        }
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(section.map.get(keys[i]) instanceof MemorySection next)) {
                return def;
            }
            section = next;
        }
        Object value = section.map.get(keys[keys.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String p, Object value) {
        String[] keys = split(p);
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            if (section.map.get(keys[i]) instanceof MemorySection next) {
                section = next;
            } else if (value == null) {
                return;
            } else {
                section = (MemorySection) section.createSection(keys[i]);
            }
        }
        // An empty path, or one made only of dots, leaves keys empty and fails here with
        // ArrayIndexOutOfBoundsException, while Bukkit rejects an empty path with
        // IllegalArgumentException.
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> m) {
            section.createSection(key, m);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String p) {
        String[] keys = split(p);
        MemorySection section = this;
        for (int i = 0; i < keys.length - 1; i++) {
            section = section.map.get(keys[i]) instanceof MemorySection next ? next : (MemorySection) section.createSection(keys[i]);
        }
        // An empty path fails here with ArrayIndexOutOfBoundsException, while Bukkit's
        // createSection rejects it with IllegalArgumentException.
        MemorySection created = new MemorySection(section, keys[keys.length - 1]);
        section.map.put(keys[keys.length - 1], created);
        return created;
    }

    public ConfigurationSection createSection(String p, Map<?, ?> values) {
        ConfigurationSection section = createSection(p);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            section.set(e.getKey().toString(), e.getValue());
        }
        return section;
    }

    @Override
    public String getString(String p) {
        Object def = getDefault(p);
        return getString(p, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String p, String def) {
        Object val = get(p, def);
        return val != null ? val.toString() : def;
    }

    @Override
    public int getInt(String p) {
        return getInt(p, getDefault(p) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String p, int def) {
        return get(p, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean isInt(String p) {
        return get(p) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String p) {
        return getBoolean(p, getDefault(p) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String p, boolean def) {
        return get(p, def) instanceof Boolean b ? b : def;
    }

    @Override
    public double getDouble(String p) {
        return getDouble(p, getDefault(p) instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String p, double def) {
        return get(p, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public List<?> getList(String p) {
        return getList(p, getDefault(p) instanceof List<?> l ? l : null);
    }

    @Override
    public List<?> getList(String p, List<?> def) {
        return get(p, def) instanceof List<?> l ? l : def;
    }

    @Override
    public List<String> getStringList(String p) {
        List<?> list = getList(p);
        List<String> result = new ArrayList<>();
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String p) {
        Object val = get(p, null);
        if (val != null) {
            return val instanceof ConfigurationSection s ? s : null;
        }
        return get(p, getDefault(p)) instanceof ConfigurationSection ? createSection(p) : null;
    }

    @Override
    public boolean isConfigurationSection(String p) {
        return get(p) instanceof ConfigurationSection;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + root.getClass().getSimpleName() + "']";
    }
}
