package app.compat;

import java.io.File;

public class NamespaceUtil
{
    /**
     * The first folder after `assets/` in the file's path.
     */
    public static String getNamespace(File file)
    {
        // Normalized first, so that Windows backslashes still match "assets/"; only the first
        // "assets/" counts.
        String afterAssets = PathUtil.substringAfter(PathUtil.normalizePath(file.getAbsolutePath()), "assets/");
        // "/srv/contents/x/resourcepack/assets/mypack/textures/a.png" gives "mypack".
        return afterAssets.split("/")[0];
    }
}
