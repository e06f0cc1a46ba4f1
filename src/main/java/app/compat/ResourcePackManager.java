/*
 * Owns per-player resource pack status and the objects that deliver the pack. The constructor
 * picks a host from the configured host type, reads the kick and delay settings, creates the
 * debugger and event registry, and registers a listener unless hosting is disabled. Statuses live
 * in a weak map keyed by Player; NONE is never stored, so an absent entry reads as NONE.
 */
package app.compat;

import dev.lone.itemsadder.Main;

import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ResourcePackManager {


    public final long delayTicks;
    final Plugin plugin;
    public final PackEventRegistry eventRegistry;
    public PackDebugger debugger;
    public ResourcePack host;
    public ResourcePackListener listener = null;
    public final boolean kickOnDecline;
    private final WeakHashMap playerStatuses = new WeakHashMap();


    public ResourcePackManager(Plugin plugin) {
        this.plugin = plugin;
        // Any host type without its own case gets FallbackPackHost through the default branch.
        switch (PackConfig.hostType) {
            default -> this.host = new FallbackPackHost(plugin, this);
            case LOBFILE -> this.host = new LobfilePackHost(plugin, this);
            case CATBOX -> this.host = new CatboxPackHost(plugin, this);
            case AUTO_EXTERNAL_LEGACY -> this.host = new AutoExternalLegacyPackHost(plugin, this);
            case EXTERNAL -> this.host = new ExternalPackHost(plugin, this);
            case SELF_HOST -> this.host = new SelfHostPackHost(plugin, this);
            case NO_HOST -> this.host = new NoHostPackHost(plugin, this);
        }

        kickOnDecline = Main.config.getBoolean("resource-pack.kick-player-on-decline");
        // Delay defaults to 1 tick when the key is absent.
        delayTicks = Main.config.getInt("resource-pack.delay-ticks", 1);

        debugger = new PackDebugger(this);
        eventRegistry = new PackEventRegistry();

        if (this.listener != null) {
            this.listener.unregister();
        }

        if (PackConfig.hostType != PackHostType.NO_HOST) {
            this.listener = new ResourcePackListener(this);
            this.listener.register(plugin);
        }

        // The status map was just created, so on reload every online player is found without a
        // status, set to INSTALLED, and a log line is written for each.
        if (Main.isReloading()) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                boolean hasStatus = playerStatuses.containsKey(player);
                if (!hasStatus) {
                    ConsoleLog.info("Warning: forcefully setting player resourcepack status to installed because the plugin was reloaded.");
                    setStatus(player, PackStatus.INSTALLED);
                }
            }
        }
    }

    public void setStatus(Player player, PackStatus status) {
        // Storing NONE removes the entry instead, so no NONE value is ever kept in the map.
        if (status == PackStatus.NONE) {
            playerStatuses.remove(player);
        } else {
            playerStatuses.put(player, status);
        }
    }

    public void removePlayerStatus(Player player) {
        playerStatuses.remove(player);
    }

    public PackStatus getStatus(Player player) {
        if (!playerStatuses.containsKey(player)) {
            return PackStatus.NONE;
        }
        return (PackStatus) playerStatuses.get(player);
    }

    /**
     * An absent entry or any status other than INSTALLED gives false.
     */
    public boolean isInstalled(Player player) {
        PackStatus status = (PackStatus) playerStatuses.get(player);
        if (status == null) {
            return false;
        }
        return status == PackStatus.INSTALLED;
    }

    public void shutdown() {
        // Shutdown asks the host to rebuild the pack, then detaches the listener if present and
        // unregisters the event registry.
        this.host.rebuildPack();
        if (this.listener != null) {
            this.listener.unregister();
        }
        this.eventRegistry.unregister();
    }

}
