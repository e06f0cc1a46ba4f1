package app.compat;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.craftbukkit.CraftServer;

/**
 * Boots the stand-in server in this JVM with the plug-in from the class path.
 */
final class TestServer
{
    static CraftServer start(Path workDir)
    {
        // Defaults to the same version the base version tests use.
        return start(workDir, "v1_20_R3");
    }

    static CraftServer start(Path workDir, String version)
    {
        return CraftServer.start(workDir.toFile(), version, true);
    }

    /**
     * The plug-in's data folder: write configuration and content here before start.
     */
    static File dataFolder(Path workDir)
    {
        // The folder name must match CustomContent, the name StartTest looks the plug-in up by.
        return workDir.resolve("plugins/CustomContent").toFile();
    }
}
