package app.compat;

import dev.lone.itemsadder.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContentPaths
{
    /**
     * The existing folders in `contents/`, by name.
     */
    public static Iterable<File> getContentFolders()
    {
        File[] folders = new File(Main.getInstance().getDataFolder(), "contents").listFiles(File::isDirectory);
        List<File> list = folders == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(folders));
        list.sort(null);
        return list;
    }
}
