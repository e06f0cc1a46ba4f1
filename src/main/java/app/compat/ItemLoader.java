/*
 * Loads items in two passes. The first pass walks each config file, registers its tree populators
 * and liquids, and constructs each listed item into the locator by namespaced ID. The second pass
 * loads behaviours only after every item exists. An item whose construction throws is logged and
 * left out; an item whose behaviours throw is logged but stays registered, and loading goes on
 * with the rest.
 */
package app.compat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the items of every content folder's configs/**.yml, then loads their behaviours. The same walk registers
 * the tree populators and liquids that the behaviours look up by name.
 */
public final class ItemLoader {
    private ItemLoader() {
    }

    public static void load(PackFileLocator locator) {
        List<ItemDefinition> items = new ArrayList<>();
        for (File file : ContentPaths.getConfigFiles()) {
            ConfigFile config = new ConfigFile(file);
            // Liquids are keyed with this namespace as a prefix, while tree populators are keyed
            // by their bare name.
            String namespace = config.getString("info.namespace");
            if (config.isSection("tree_populators")) {
                for (String name : (List<String>) config.getList("tree_populators")) {
                    // A repeated populator name replaces the earlier populator, across files as
                    // well.
                    TreePopulator.populators.put(name, new TreePopulator(name));
                }
            }
            if (config.isSection("liquids")) {
                for (String key : (List<String>) config.getList("liquids")) {
                    String name = namespace + ":" + key;
                    locator.liquidTypes.put(name, new LiquidType(name));
                }
            }
            // A file without items still contributes the populators and liquids above.
            if (!config.isSection("items")) {
                continue;
            }
            for (String id : (List<String>) config.getList("items")) {
                try {
                    ItemDefinition item = new ItemDefinition(config, namespace, id);
                    // A repeated namespaced ID replaces the earlier entry in the map, but both
                    // definitions stay in items and both get their behaviours loaded.
                    locator.itemDefinitions.put(item.getNamespacedID(), item);
                    items.add(item);
                } catch (RuntimeException e) {
                    failed(namespace + ":" + id, config, e);
                }
            }
        }
        // Behaviours name other items (projectiles, fuels, trades, animations), so every item exists first.
        for (ItemDefinition item : items) {
            try {
                item.behaviourMap.loadBehaviours(locator);
            } catch (RuntimeException e) {
                failed(item.getNamespacedID(), item.getConfig(), e);
            }
        }
    }

    /**
     * Logs the namespaced ID, the file path and the exception text, so one bad item does not stop
     * the load.
     */
    private static void failed(String namespacedId, ConfigFile config, RuntimeException e) {
        ConsoleLog.error("Failed loading item " + namespacedId + ". File " + config.getFilePath() + ": " + e);
    }
}
