/*
 * Sends the built pack file through MultipartUpload with an X-API-Key header and no extra form
 * fields, then checks the JSON reply. Success, a rejected reply and any exception are each
 * reported to the player through ConfigLogger, and the method returns the URL or null.
 */
package app.compat;

import dev.lone.itemsadder.Main;

import java.util.Map;

import lonelibs.com.alibaba.fastjson2.JSON;
import lonelibs.com.alibaba.fastjson2.JSONObject;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Uploads to the address in "resource-pack.hosting.lobfile.upload-url" with the account's API key; the
 * service answers with JSON holding "success" and "url".
 */
public class LobfileUploader extends PackUploader {
    public LobfileUploader() {
        super("lobfile");
    }

    @Override
    public String upload(PackDebugger packDebugger, Player player) {
        // busy covers the whole upload and is cleared in finally, whether the upload succeeds, is
        // rejected or throws.
        busy = true;
        try {
            // A missing api-key is sent as an empty header value rather than being left out.
            String answer = MultipartUpload.post(Main.config.getString("resource-pack.hosting.lobfile.upload-url"),
                    Map.of("X-API-Key", Main.config.getString("resource-pack.hosting.lobfile.api-key", "")),
                    Map.of(), "file", packDebugger.getFile());
            JSONObject json = JSON.parseObject(answer);
            // A reply that parses to null, has success false or lacks a url counts as failure, and
            // the raw reply is shown to the player.
            if (json == null || !json.getBooleanValue("success") || json.getString("url") == null) {
                ConfigLogger.status(player, ChatColor.RED + "[Pack] Upload to " + label + " failed: " + answer);
                return null;
            }
            ConfigLogger.status(player, ChatColor.GREEN + "[Pack] Uploaded to " + label + ": " + json.getString("url"));
            return json.getString("url");
        } catch (Exception ex) {
            ConfigLogger.status(player, ChatColor.RED + "[Pack] Upload to " + label + " failed: " + ex);
            return null;
        } finally {
            busy = false;
        }
    }
}
