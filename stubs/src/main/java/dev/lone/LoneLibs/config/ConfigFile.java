// Stand-in for the maker's library's YAML file helper: one YAML file under a plug-in's data folder.
package dev.lone.LoneLibs.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class ConfigFile {
    private final LoneLogger logger;
    private final String partialPath;
    private final File file;
    private YamlConfiguration yaml;

    /**
     * createIfMissing writes the file (empty, or the plug-in's bundled copy when copyDefault) if it does not
     * exist yet.
     */
    public ConfigFile(Plugin plugin, LoneLogger logger, boolean createIfMissing, String path, boolean copyDefault) {
        this.logger = logger;
        this.file = new File(plugin.getDataFolder(), path);
        this.partialPath = plugin.getDataFolder().getName() + "/" + path.replace(File.separatorChar, '/');
        if (createIfMissing && !file.exists()) {
            try {
                Files.createDirectories(file.getParentFile().toPath());
                InputStream bundled = copyDefault ? plugin.getResource(path) : null;
                if (bundled != null) {
                    try (bundled) {
                        Files.copy(bundled, file.toPath());
                    }
                } else {
                    Files.createFile(file.toPath());
                }
            } catch (IOException ex) {
                logger.error("Can't create " + partialPath + ": " + ex);
            }
        }
        yaml = YamlConfiguration.loadConfiguration(file);
    }

    public String getString(String path) {
        return yaml.getString(path);
    }

    public void set(String path, Object value) {
        yaml.set(path, value);
    }

    public void remove(String path) {
        yaml.set(path, null);
    }

    /** A copy of the keys directly under path ("" = the root), so callers may remove while iterating. */
    public Set<String> getSectionKeys(String path) {
        ConfigurationSection section = path.isEmpty() ? yaml : yaml.getConfigurationSection(path);
        return section == null ? new LinkedHashSet<>() : new LinkedHashSet<>(section.getKeys(false));
    }

    public void save() {
        try {
            yaml.save(file);
        } catch (IOException ex) {
            logger.error("Can't save " + partialPath + ": " + ex);
        }
    }

    public String getPartialFilePath() {
        return partialPath;
    }
}
