package app.compat;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Creates the items of every content folder's configs/**.yml, then loads their behaviours.
 */
public final class ItemLoader {
    private ItemLoader() {
    }

    public static void load(PackFileLocator locator) {
        List<ItemDefinition> items = new ArrayList<>();
        for (File folder : ContentPaths.getContentFolders()) {
            for (File file : ymlFiles(new File(folder, "configs"))) {
                ConfigFile config = new ConfigFile(file);
                if (!config.isSection("items")) {
                    continue;
                }
                String namespace = config.getString("info.namespace");
                if (namespace == null) {
                    ConsoleLog.error("Missing info.namespace. File " + config.getFilePath());
                    continue;
                }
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

    private static List<File> ymlFiles(File folder) {
        if (!folder.isDirectory()) {
            return List.of();
        }
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            return paths.filter(p -> p.toString().endsWith(".yml")).sorted().map(Path::toFile).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
