/*
 * Watches outgoing resource pack packets and compares each packet's URL with the manager's host
 * URL, recording a SERVER_SENT status for the player when they match. Every send, matching or not,
 * is posted on the event bus as a ResourcePackSendEvent flagged with whether it was the host's own
 * pack. When apply-on-join is set, a foreign pack is either cancelled with a console warning or,
 * in legacy pack mode, let through and logged once via a flag shared with the owning listener.
 * With a no-host host the interceptor does nothing.
 */
package app.compat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.api.Events.ResourcePackSendEvent;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

class PackSendInterceptor extends PacketAdapter {
    final ResourcePackManager manager;
    /**
     * Owning listener; supplies the config flags and the once-only warning flag that this adapter
     * sets.
     */
    final ResourcePackListener packetSendListener;

    PackSendInterceptor(ResourcePackListener packetSendListener, Plugin plugin, ListenerPriority listenerPriority, PacketType[] packetTypes, ResourcePackManager manager) {
        super(plugin, listenerPriority, packetTypes);
        this.packetSendListener = packetSendListener;
        this.manager = manager;
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        if (manager.host instanceof NoHostPackHost) {
            return;
        }

        // The first two string fields of the packet are read as the pack URL and its hash.
        String url = event.getPacket().getStrings().read(0);
        String hash = event.getPacket().getStrings().read(1);

        // Only an exact string match with the host's URL counts as this plugin's own pack.
        if (url.equals(manager.host.getUrl(true))) {
            manager.setStatus(event.getPlayer(), PackStatus.SERVER_SENT);
            // On an async packet thread the event is handed to AsyncRunner instead of being posted
            // directly on that thread.
            if (event.isAsync()) {
                AsyncRunner.run(() -> EventBus.post(new ResourcePackSendEvent(event.getPlayer(), url, hash, true)));
            } else {
                EventBus.post(new ResourcePackSendEvent(event.getPlayer(), url, hash, true));
            }
        } else {
            if (event.isAsync()) {
                AsyncRunner.run(() -> EventBus.post(new ResourcePackSendEvent(event.getPlayer(), url, hash, false)));
            } else {
                EventBus.post(new ResourcePackSendEvent(event.getPlayer(), url, hash, false));
            }

            if (packetSendListener.applyOnJoin) {
                if (!PackConfig.legacyPackMode) {
                    // Cancelling drops the other plugin's pack before it reaches the player; the
                    // warning block repeats for every such packet.
                    event.setCancelled(true);

                    if (packetSendListener.notifyOtherPlugins) {
                        ConsoleLog.warn(" ");
                        ConsoleLog.warn("Another plugin is trying to load a resourcepack. Please disable it in the other plugin config.");
                        ConsoleLog.warn("URL: " + ChatColor.GRAY + url);
                        ConsoleLog.warn("Minecraft only supports 1 server resourcepack.");
                        ConsoleLog.warn("To use more than 1 resourcepack you have to merge them, please refer to the ItemsAdder wiki");
                        ConsoleLog.warn("to know how to merge resource packs.");
                        ConsoleLog.warn(" ");
                    }
                } else if (packetSendListener.notifyOtherPlugins && !packetSendListener.otherPluginWarned) {
                    packetSendListener.otherPluginWarned = true;
                    ConsoleLog.info("Another plugin sent a resourcepack. URL: " + ChatColor.GRAY + url);
                    ConsoleLog.info("This might cause loading issues.");
                    ConsoleLog.info("This warning message will be sent only once.");
                }
            }
        }
    }
}
