package app.compat;

import dev.lone.itemsadder.Main;

import java.io.File;

/**
 * Resource pack settings read from config.yml when the plug-in enables or reloads.
 */
public class PackConfig {
    /** The first enabled host in PackHostType order; UNKNOWN when none is enabled. */
    public static PackHostType hostType = PackHostType.UNKNOWN;
    public static boolean legacyPackMode;
    public static boolean debugJson;

    public static void load(File dataFolder) {
        // Reset first, so a reload with every host disabled does not keep the previous choice.
        hostType = PackHostType.UNKNOWN;
        // Declaration order decides when several hosts are enabled; UNKNOWN's null key is skipped.
        for (PackHostType type : PackHostType.values()) {
            if (type.key != null && Main.config.getBoolean("resource-pack.hosting." + type.key + ".enabled", false)) {
                hostType = type;
                break;
            }
        }
        legacyPackMode = Main.config.getBoolean("resource-pack.legacy-pack-mode", false);
        debugJson = Main.config.getBoolean("resource-pack.debug-json", false);
        // Always `<dataFolder>/output/generated.zip`, whatever the hosting choice.
        ItemsManager.packZipPath = new File(dataFolder, "output" + File.separator + "generated.zip").getPath();
    }
}
