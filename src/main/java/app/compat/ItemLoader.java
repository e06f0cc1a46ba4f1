package app.compat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the items of every content folder's configs/**.yml, then loads their behaviours.
 */
public final class ItemLoader {
    private ItemLoader() {
    }

    public static void load(PackFileLocator locator) {
        List<ItemDefinition> items = new ArrayList<>();
        for (File file : ContentPaths.getConfigFiles()) {
            ConfigFile config = new ConfigFile(file);
            if (!config.isSection("items")) {
                continue;
            }
            String namespace = config.getString("info.namespace");
            for (String id : (List<String>) config.getList("items")) {
                try {
                    ItemDefinition item = new ItemDefinition(config, namespace, id);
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

    private static void failed(String namespacedId, ConfigFile config, RuntimeException e) {
        ConsoleLog.error("Failed loading item " + namespacedId + ". File " + config.getFilePath() + ": " + e);
    }
}
