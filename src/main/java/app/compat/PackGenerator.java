package app.compat;

import dev.lone.itemsadder.Main;

import java.io.IOException;
import java.util.HashSet;

import lonelibs.com.alibaba.fastjson2.JSONObject;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Builds output/generated.zip from the content folders, then hands it to the host (/iazip).
 */
public class PackGenerator {
    /** A request refused by the host (privacy answer missing) and waiting. */
    static boolean pending;

    /**
     * Returns at once; the build and hash run inside AsyncRunner.run.
     */
    public static void generate(CommandSender sender, GenerateScope scope) {
        final ResourcePackManager manager = PackFileLocator.getInstance().manager;
        final ResourcePack host = manager.host;
        // Refused senders are remembered in pending, and nothing is built.
        if (!host.canUseCommand(sender)) {
            pending = true;
            return;
        }
        AsyncRunner.run(() -> {
            // Cleared before the zip is rewritten, so the old hash is not handed out for a new
            // file.
            manager.debugger.ready = false;
            ResourcePackBuilder builder = new ResourcePackBuilder(ItemsManager.packZipPath, new HashSet<>(),
                    Main.config.getBoolean("resource-pack.zip.protect-entries", false),
                    Main.config.getBoolean("resource-pack.zip.protect-archive", false));
            // The template's pack.mcmeta is placed at the archive root.
            builder.addPathMapping("templates/pack.mcmeta", "pack.mcmeta");
            // Added before the asset files, so the merged file wins over each folder's own sounds.json.
            JSONObject sounds = CustomSounds.loadCustomSounds();
            if (!sounds.isEmpty()) {
                builder.addJson(sounds, "assets/minecraft/sounds.json");
            }
            builder.addAssetFiles();
            // On failure ready stays false and the host is not told.
            if (!builder.compress(null)) {
                return;
            }
            try {
                manager.debugger.recalculateHash();
            } catch (IOException ex) {
                ConsoleLog.error("[Pack] Failed to hash " + manager.debugger.getDisplayPath(), ex);
                // Returns with ready false, so no player receives a zip without a matching hash.
                return;
            }
            manager.debugger.ready = true;
            // The console or another non-player sender is passed as null.
            host.notifySaved(sender instanceof Player ? (Player) sender : null);
            // Players online get the pack only after the host has built it.
            host.buildPack(() -> host.applyToAllOnline(), sender);
        });
    }
}
