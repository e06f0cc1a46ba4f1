package app.compat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

/**
 * Finds the files of the content folders: `contents/<pack>/resourcepack/assets` of each pack.
 */
public class PackFileLocator
{
    private static PackFileLocator instance = new PackFileLocator();

    public final List<File> folders = new ArrayList<>();
    public ResourcePackManager manager;
    final Map<String, ItemDefinition> itemDefinitions = new HashMap<>();
    // Behaviour name to {namespaced ID to item}, to namespaced IDs and to bare IDs (BehaviourMap fills them)
    public final HashMap behavioursByType = new HashMap<>();
    public final HashMap namespacedIdsByType = new HashMap<>();
    public final HashMap idsByType = new HashMap<>();
    public final Map<String, LiquidType> liquidTypes = new HashMap<>();
    public final Map<String, String> liquidBucketItems = new HashMap<>();
    public final GuiTextures textures = new GuiTextures();

    PackFileLocator()
    {
        for (File contentFolder : ContentPaths.getContentFolders())
        {
            File assets = new File(contentFolder, "resourcepack/assets");
            if (assets.isDirectory())
                folders.add(assets);
        }
    }

    public static PackFileLocator getInstance()
    {
        return instance;
    }

    public static PackFileLocator instance()
    {
        return getInstance();
    }

    /**
     * A new locator over the content folders as they are now.
     */
    public static void reset()
    {
        instance = new PackFileLocator();
    }

    /**
     * The namespace folders inside each pack's assets folder.
     */
    public static Iterable<File> getAssetRoots()
    {
        List<File> roots = new ArrayList<>();
        for (File assets : instance.folders)
        {
            File[] namespaces = assets.listFiles(File::isDirectory);
            if (namespaces != null)
                roots.addAll(List.of(namespaces));
        }
        return roots;
    }

    /**
     * The first file of that name at a pack's root (`contents/<pack>/resourcepack/`), or null.
     */
    public static File findFile(String name)
    {
        for (File assets : instance.folders)
        {
            File file = new File(assets.getParentFile(), name);
            if (file.isFile())
                return file;
        }
        return null;
    }

    public ItemDefinition getItemDefinition(String namespacedId)
    {
        return itemDefinitions.get(namespacedId);
    }

    /**
     * A new stack each call: a copy of the custom item's template, else of the Material of that name; null if none.
     */
    public ItemStack getItemStack(String id)
    {
        ItemDefinition item = getItemDefinition(id);
        if (item != null)
            return item.template.clone();
        return EnumNames.isValid(id, Material.class) ? new ItemStack(Material.valueOf(id.toUpperCase())) : null;
    }

    public ItemStack getItemStackOrLog(String id, String filePath)
    {
        ItemStack stack = getItemStack(id);
        if (stack == null)
            ConsoleLog.error("Item '" + id + "' not found. File " + filePath);
        return stack;
    }

    /**
     * True when the name is a custom item with a spawn_egg behaviour.
     */
    public boolean isSpawnEggItem(String name)
    {
        ItemDefinition item = getItemDefinition(name);
        return item != null && item.behaviourMap.hasBehaviour("spawn_egg");
    }

    /**
     * The entity type the custom spawn egg spawns; null (logged when asked) if the name is no spawn egg.
     */
    public EntityType getSpawnEggEntity(String name, boolean logErrors)
    {
        if (!isSpawnEggItem(name))
        {
            if (logErrors)
                ConsoleLog.error("Spawn egg '" + name + "' not found.");
            return null;
        }
        return ((SpawnEggBehaviour) getItemDefinition(name).behaviourMap.getBehaviour("spawn_egg")).entityType;
    }
}
