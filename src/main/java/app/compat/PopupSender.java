package app.compat;

import java.util.HexFormat;

import org.bukkit.entity.Player;

/**
 * Sends the pack request with its prompt through the server, so that the packet passes the packet
 * listeners (the plug-in's own interceptor included) like any other.
 */
class PopupSender {
    static void send(Player player, String url, String hash, boolean required, String prompt) {
        // Only a 40-digit SHA-1 can travel as hash bytes; anything else (e.g. the "null" of a failed
        // remote hash) is sent as no hash.
        byte[] hashBytes = hash != null && hash.length() == 40 ? HexFormat.of().parseHex(hash) : null;
        // parseHex throws for 40 characters that are not all hex digits.
        player.setResourcePack(url, hashBytes, prompt, required);
    }
}
