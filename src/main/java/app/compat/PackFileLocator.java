package app.compat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files of the content folders: `contents/<pack>/resourcepack/assets` of each pack.
 */
public class PackFileLocator
{
    private static PackFileLocator instance = new PackFileLocator();

    public final List<File> folders = new ArrayList<>();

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
}
