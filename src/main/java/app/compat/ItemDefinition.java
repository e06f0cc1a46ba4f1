/*
 * Builds an item from its config file, namespace and id. Every setting is read under the
 * items.<id> prefix, and the namespaced ID joins the namespace and id with a colon.
 */
package app.compat;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * One custom item: its file, its namespaced ID, its template stack and its behaviours.
 */
public class ItemDefinition {
    private final ConfigFile config;
    private final String namespace;
    private final String id;
    final ItemStack template;
    public final BehaviourMap behaviourMap = new BehaviourMap(this);

    public ItemDefinition(ConfigFile config, String namespace, String id) {
        this.config = config;
        this.namespace = namespace;
        this.id = id;
        // The material defaults to PAPER and is upper-cased first; a name that is not a Material
        // makes valueOf throw, which ItemLoader catches and logs.
        this.template = new ItemStack(Material.valueOf(config.getStringOrDefault(getConfigPrefix() + ".material", "PAPER").toUpperCase()));
    }

    public ConfigFile getConfig() {
        return config;
    }

    public String getConfigPrefix() {
        return "items." + id;
    }

    public String getNamespacedID() {
        return namespace + ":" + id;
    }

    public String getId() {
        return id;
    }
}
