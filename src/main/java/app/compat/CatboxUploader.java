package app.compat;

import dev.lone.itemsadder.Main;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Uploads to the address in "resource-pack.hosting.catbox.upload-url"; the service answers with the
 * file's URL as plain text. A "userhash" in the host's cache file puts the upload in that account.
 */
public class CatboxUploader extends PackUploader {
    private final CatboxPackHost host;

    public CatboxUploader(CatboxPackHost host) {
        super("catbox");
        this.host = host;
    }

    @Override
    public String upload(PackDebugger packDebugger, Player player) {
        // busy stays true for the whole request; the finally block clears it on success, rejection
        // and exception alike.
        busy = true;
        try {
            Map<String, String> fields = new HashMap<>();
            fields.put("reqtype", "fileupload");
            // A missing or empty userhash leaves the field out, so the upload is not tied to an
            // account.
            String userHash = host.config.getString("userhash", "");
            if (!userHash.isEmpty()) {
                fields.put("userhash", userHash);
            }
            // No extra headers are sent; the pack file goes in the form field fileToUpload. The
            // reply is trimmed so a trailing newline does not end up in the URL.
            String answer = MultipartUpload.post(Main.config.getString("resource-pack.hosting.catbox.upload-url"),
                    Map.of(), fields, "fileToUpload", packDebugger.getFile()).trim();
            // A reply that is not a URL is treated as the service's error text and shown to the
            // player as the reason.
            if (!answer.startsWith("http://") && !answer.startsWith("https://")) {
                ConfigLogger.status(player, ChatColor.RED + "[Pack] Upload to " + label + " failed: " + answer);
                return null;
            }
            ConfigLogger.status(player, ChatColor.GREEN + "[Pack] Uploaded to " + label + ": " + answer);
            return answer;
        } catch (Exception ex) {
            ConfigLogger.status(player, ChatColor.RED + "[Pack] Upload to " + label + " failed: " + ex);
            return null;
        } finally {
            busy = false;
        }
    }
}
