/*
 * String helpers for plug-in file paths: slash normalizing and making paths relative to the data
 * folder or to the server folder, plus a date formatter and a written-book opener.
 */
package app.compat;

import dev.lone.itemsadder.Main;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PathUtil
{
    /**
     * Forward slashes, no doubled slashes and no "./" segments; a leading slash stays.
     */
    public static String normalizePath(String path)
    {
        String normalized = path.replace('\\', '/');
        // A single replace leaves a pair behind on odd runs, so "a///b" becomes "a//b". The loop
        // repeats until none is left.
        while (normalized.contains("//"))
            normalized = normalized.replace("//", "/");
        // Matches don't overlap, so "a/././b" becomes "a/./b" after one pass, and the loop ends at
        // "a/b". ".." segments are left as they are.
        while (normalized.contains("/./"))
            normalized = normalized.replace("/./", "/");
        if (normalized.startsWith("./"))
            normalized = normalized.substring(2);
        return normalized;
    }

    public static String normalize(String path)
    {
        return normalizePath(path);
    }

    public static String stripLeadingSlash(String path)
    {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * The file's path relative to the plug-in's data folder.
     */
    public static String relativePath(File file)
    {
        // Both sides are made absolute and normalized, since relativize needs paths of the same
        // kind. A file outside the data folder comes back with "../" segments.
        Path dataFolder = Main.getInstance().getDataFolder().toPath().toAbsolutePath().normalize();
        return normalizePath(dataFolder.relativize(file.toPath().toAbsolutePath().normalize()).toString());
    }

    public static Path toPath(String path)
    {
        return Paths.get(path);
    }

    public static String substringAfter(String text, String separator)
    {
        return StringUtils.substringAfter(text, separator);
    }

    public static String shortPath(File file)
    {
        return format(file.getAbsolutePath());
    }

    /**
     * A path for display: relative to the server's folder, with forward slashes.
     */
    public static String format(String path)
    {
        // Two levels above the data folder, with a trailing slash so the prefix only matches whole
        // folders and the result has no leading slash. For data folder /srv/mc/plugins/X,
        // "/srv/mc/plugins/X/a.zip" gives "plugins/X/a.zip"; other paths are returned whole.
        String serverFolder = normalizePath(Main.getInstance().getDataFolder().getAbsoluteFile().getParentFile().getParent() + "/");
        String normalized = normalizePath(path);
        return normalized.startsWith(serverFolder) ? normalized.substring(serverFolder.length()) : normalized;
    }

    public static String formatDate(Date date)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Opens a written book whose content is given as item NBT text.
     */
    public static void openBook(Player player, String bookNbt)
    {
        ItemStack book = Bukkit.getUnsafe().modifyItemStack(new ItemStack(Material.WRITTEN_BOOK), bookNbt);
        player.openBook(book);
    }
}
