// Stand-in for org.bukkit.configuration.MemoryConfiguration: a root section held in memory.
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
    private final ConfigurationOptions options = new ConfigurationOptions();
    private Configuration defaults;

    @Override
    public void setDefaults(Configuration defaults) {
        // Null clears the defaults here, while Bukkit rejects null.
        this.defaults = defaults;
    }

    @Override
    public Configuration getDefaults() {
        return defaults;
    }

    @Override
    public ConfigurationOptions options() {
        return options;
    }
}
