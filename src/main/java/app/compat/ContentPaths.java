package app.compat;

import dev.lone.itemsadder.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ContentPaths
{
    /**
     * The existing folders in `contents/`, by name.
     */
    public static Iterable<File> getContentFolders()
    {
        // listFiles gives null when contents is missing or unreadable, and that becomes an empty
        // list.
        File[] folders = new File(Main.getInstance().getDataFolder(), "contents").listFiles(File::isDirectory);
        List<File> list = folders == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(folders));
        // A null comparator uses File's natural order, which is case-sensitive on some systems and
        // not on others.
        list.sort(null);
        return list;
    }

    /**
     * Every .yml file under the configs folder of each content folder, sorted by path within each folder.
     */
    public static List<File> getConfigFiles()
    {
        List<File> files = new ArrayList<>();
        for (File folder : getContentFolders())
        {
            File configs = new File(folder, "configs");
            if (!configs.isDirectory())
                continue;
            // Only the exact extension "yml" matches, so .yaml files are skipped. Sorting is per
            // folder, not one global order.
            List<File> found = new ArrayList<>(FileUtils.listFiles(configs, new String[]{"yml"}, true));
            found.sort(null);
            files.addAll(found);
        }
        return files;
    }
}
