/*
 * Holds one loaded YamlConfiguration and reads it through typed getters. reload replaces the whole
 * in-memory tree, and for data-folder files with bundledDefaults it attaches the bundled resource
 * as defaults, so reads fall back to bundled values. set changes only memory until save writes the
 * tree back to the same file. The constructors call reload, so a new instance is ready to read.
 */
package app.compat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * A YAML file of the plug-in: one in its data folder (optionally over the bundled file of the same name as
 * defaults), or a content file.
 */
public class ConfigFile
{
    private final File file;
    private final Plugin plugin;
    private final String relativePath;
    private final boolean bundledDefaults;
    private YamlConfiguration yaml;

    /**
     * The last three arguments are taken in the callers' form and change nothing here.
     */
    public ConfigFile(Plugin plugin, boolean createFile, String relativePath, boolean bundledDefaults,
                      boolean unused1, boolean unused2, Object unused3)
    {
        this.plugin = plugin;
        // Resource paths inside the plug-in jar use '/', so the path kept for getResource is
        // rewritten on Windows-style separators; the File below keeps the original form.
        this.relativePath = relativePath.replace(File.separatorChar, '/');
        this.file = new File(plugin.getDataFolder(), relativePath);
        this.bundledDefaults = bundledDefaults;
        // createFile only makes an empty file with its parent folders when none exists. A failure
        // is logged and reload still runs, giving an empty configuration.
        if (createFile && !file.exists())
        {
            file.getParentFile().mkdirs();
            try
            {
                file.createNewFile();
            }
            catch (IOException e)
            {
                ConsoleLog.error("Could not create " + relativePath, e);
            }
        }
        reload();
    }

    /**
     * For content files: there is no plug-in, so bundledDefaults is false and reload never asks
     * for a bundled resource.
     */
    public ConfigFile(File file)
    {
        this.plugin = null;
        this.relativePath = null;
        this.file = file;
        this.bundledDefaults = false;
        reload();
    }

    public void reload()
    {
        // A missing file loads as an empty configuration rather than failing, and any value set
        // but not saved is lost here.
        yaml = YamlConfiguration.loadConfiguration(file);
        if (bundledDefaults)
        {
            InputStream bundled = plugin.getResource(relativePath);
            // Without a bundled file of the same path the configuration has no defaults, and
            // getters fall back to their own default arguments.
            if (bundled != null)
                yaml.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8)));
        }
    }

    public void save()
    {
        try
        {
            yaml.save(file);
        }
        catch (IOException e)
        {
            ConsoleLog.error("Could not save " + file, e);
        }
    }

    public void set(String path, Object value)
    {
        yaml.set(path, value);
    }

    public YamlConfiguration getYaml()
    {
        return yaml;
    }

    public String getFilePath()
    {
        return PathUtil.normalizePath(file.getPath());
    }

    public String getFileName()
    {
        return file.getName();
    }

    public boolean contains(String path)
    {
        return yaml.contains(path);
    }

    public boolean isSection(String path)
    {
        return yaml.isConfigurationSection(path);
    }

    public ConfigurationSection getSection(String path)
    {
        return yaml.getConfigurationSection(path);
    }

    public ConfigurationSection getConfigurationSection(String path)
    {
        return getSection(path);
    }

    public boolean getBoolean(String path)
    {
        return yaml.getBoolean(path);
    }

    public boolean getBoolean(String path, boolean def)
    {
        return yaml.getBoolean(path, def);
    }

    public int getInt(String path)
    {
        return yaml.getInt(path);
    }

    public int getInt(String path, int def)
    {
        return yaml.getInt(path, def);
    }

    /**
     * Any kind of value is turned into text with toString, so a number 5 gives "5"; only an absent
     * path gives null.
     */
    public String getString(String path)
    {
        Object value = yaml.get(path);
        return value == null ? null : value.toString();
    }

    /**
     * def is used only when the path is absent; an empty string is returned as it is.
     */
    public String getString(String path, String def)
    {
        String value = getString(path);
        return value == null ? def : value;
    }

    public String getStringOrDefault(String path, String def)
    {
        return getString(path, def);
    }

    /**
     * The value converted to the default's class: numbers to the default's number type. A value of another kind
     * gives the default.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String path, T def)
    {
        // With def null the raw value is cast unchecked, so a wrong type fails later at the caller
        // rather than here.
        Object value = yaml.get(path);
        if (value == null || def == null)
            return value == null ? def : (T) value;
        // Numbers convert across types: a stored 3 with a default of 2.5 gives 3.0, and a stored
        // 2.9 with an Integer default gives 2 (truncated). A number type not listed falls through
        // to the class check below.
        if (value instanceof Number && def instanceof Number)
        {
            Number number = (Number) value;
            if (def instanceof Integer) return (T) Integer.valueOf(number.intValue());
            if (def instanceof Float) return (T) Float.valueOf(number.floatValue());
            if (def instanceof Double) return (T) Double.valueOf(number.doubleValue());
            if (def instanceof Long) return (T) Long.valueOf(number.longValue());
        }
        // A value of the wrong kind, such as "abc" with default 5, gives the default.
        return def.getClass().isInstance(value) ? (T) value : def;
    }

    /**
     * Absent: the default. A constant's name (any case): that constant. Anything else is handed to onInvalid and
     * gives null.
     */
    public <T extends Enum<T>> T get(String path, T def, Consumer<String> onInvalid)
    {
        // def must not be null, since its class supplies the constants; a stored "fire" matches
        // FIRE.
        String value = getString(path);
        if (value == null)
            return def;
        for (T constant : def.getDeclaringClass().getEnumConstants())
        {
            if (constant.name().equalsIgnoreCase(value))
                return constant;
        }
        // An invalid name returns null, not def, so callers must handle null after onInvalid runs.
        onInvalid.accept(value);
        return null;
    }

    /**
     * A list gives itself; a section gives its keys in file order; anything else null.
     */
    public List getList(String path)
    {
        // Only the section's direct keys are listed (getKeys(false)), in a new list the caller may
        // change.
        if (yaml.isConfigurationSection(path))
            return new ArrayList<>(yaml.getConfigurationSection(path).getKeys(false));
        return yaml.getList(path);
    }

    public List<String> getStringList(String path)
    {
        // Non-string list entries are converted or skipped by Bukkit, and an absent path gives an
        // empty list.
        return yaml.getStringList(path);
    }
}
