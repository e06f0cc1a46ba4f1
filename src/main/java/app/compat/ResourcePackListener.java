/*
 * Builds a packet interceptor for outgoing resource pack packets, choosing the packet types by
 * server version, and handles player join, pack status and quit events. Join is forwarded to the
 * active host. Status events update the manager's per-player status, may kick on decline or failed
 * download, and notify the manager's event registry. register and unregister attach and detach the
 * event handlers and the packet listener together.
 */
package app.compat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketListener;

import dev.lone.itemsadder.Main;

import lonelibs.dev.lone.fastnbt.nms.Version;

import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.plugin.Plugin;

public class ResourcePackListener implements Registrable {

    final boolean notifyOtherPlugins;
    /**
     * Set by the interceptor after its first legacy-mode notice, so that notice is logged once per
     * listener instance.
     */
    boolean otherPluginWarned;

    public final boolean applyOnJoin;

    private PacketListener packetListener = null;
    private final ResourcePackManager manager;

    public ResourcePackListener(ResourcePackManager manager) {
        this.manager = manager;
        notifyOtherPlugins = Main.config.getBoolean("resource-pack.notify-other-plugins-interfering");
        applyOnJoin = Main.config.getBoolean("resource-pack.apply-on-join");

        PacketType[] packetTypes = null;
        // Before Version.v1_20_R2 one send packet type is watched; from that version on, the
        // add-pack packets of both the play and configuration phases are watched.
        if (Version.isOlderThan(Version.v1_20_R2)) {
            // [SERVER->CLIENT] Set pack to download from the selected url.
            packetTypes = new PacketType[]{PacketType.Play.Server.RESOURCE_PACK_SEND};
        }
        // If the newer packet types cannot be resolved, the error is swallowed and packetTypes
        // keeps its earlier value, which is null on those versions.
        try {
            if (Version.isAtLeast(Version.v1_20_R2)) {
                packetTypes = new PacketType[]{
                        // [SERVER->CLIENT] Set pack to download from the selected url.
                        PacketType.Play.Server.ADD_RESOURCE_PACK,
                        PacketType.Configuration.Server.ADD_RESOURCE_PACK
                };
            }
        } catch (Throwable ignored) {
        } // Packet types missing on this server version are ignored

        // With no packet types no interceptor is built, and packetListener stays null; register
        // and unregister pass that value on unchanged.
        if (packetTypes != null) {
            packetListener = new PackSendInterceptor(this, Main.getInstance(), ListenerPriority.HIGHEST, packetTypes, manager);
        }
    }

    public void register(Plugin plugin) {
        EventBus.register(this, plugin);
        PacketSender.addListener(packetListener);
    }

    @Override
    public void unregister() {
        EventBus.unregister(this);
        PacketSender.removeListener(packetListener);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // In no-host mode a join does nothing here.
        if (manager.host instanceof NoHostPackHost) {
            return;
        }
        manager.host.onJoin(event);
    }

    /*
     * Tracks the player's resource pack status and kicks on decline or
     * failed download when configured.
     */
    @EventHandler
    public void onResourcePackStatus(PlayerResourcePackStatusEvent event) {
        // Statuses not listed leave the stored status untouched but still reach onStatusChanged
        // below.
        switch (event.getStatus()) {
            case ACCEPTED -> {
                manager.setStatus(event.getPlayer(), PackStatus.PLAYER_DOWNLOADING);
                manager.eventRegistry.onAccepted(event.getPlayer());
            }
            case DECLINED -> {
                // A kick requires the config flag and the absence of the bypass permission; the
                // DECLINED status is stored after the kick either way.
                if (Main.config.getBoolean("resource-pack.kick-player-on-decline") && !event.getPlayer().hasPermission("ia.resourcepack.bypasskick"))
                    event.getPlayer().kickPlayer(Main.messages.getMessage("resourcepack-kick-declined"));
                manager.setStatus(event.getPlayer(), PackStatus.DECLINED);
            }
            case FAILED_DOWNLOAD -> {
                if (Main.config.getBoolean("resource-pack.kick-player-on-fail") && !event.getPlayer().hasPermission("ia.resourcepack.bypasskick"))
                    event.getPlayer().kickPlayer(Main.messages.getMessage("resourcepack-error"));
                manager.setStatus(event.getPlayer(), PackStatus.FAILED_DOWNLOAD);
            }
            case SUCCESSFULLY_LOADED -> {
                manager.setStatus(event.getPlayer(), PackStatus.INSTALLED);
            }
        }

        // ACCEPTED only triggers onAccepted above; every other status, including unlisted ones,
        // calls onStatusChanged.
        if (event.getStatus() != PlayerResourcePackStatusEvent.Status.ACCEPTED) {
            manager.eventRegistry.onStatusChanged(event.getPlayer());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Removes the entry on quit instead of waiting for the weak map to drop it when the Player
        // object is collected.
        manager.removePlayerStatus(event.getPlayer());
    }


}
