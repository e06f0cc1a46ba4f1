package app.compat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import org.bukkit.entity.Player;

/**
 * Tells a player's client which emote frame to show, or that the emote ended (frame -1), on a plug-in channel.
 */
public class EmoteSender {
    public static final String CHANNEL = "customcontent:emote";

    /**
     * Frames travel as a plain int, and -1 is kept for the end signal, so a real frame of -1 would
     * look like the emote ending.
     */
    public static void sendFrame(Player player, int frame) {
        PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.CUSTOM_PAYLOAD);
        packet.getStrings().write(0, CHANNEL);
        packet.getIntegers().write(0, frame);
        PacketSender.send(player, packet);
    }

    public static void sendEnd(Player player) {
        sendFrame(player, -1);
    }
}
