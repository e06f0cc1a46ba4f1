package app.compat;

import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Polls until the pack is ready and no URL check runs, then applies it with the usual delay and
 * cancels. Nothing else stops it, so it keeps running while the pack stays unready.
 */
class JoinGuideTask extends BukkitRunnable {
    final PlayerJoinEvent event;
    final ResourcePack owner;

    JoinGuideTask(final ResourcePack owner, PlayerJoinEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        if (owner.settings.debugger.ready && !owner.checkingUrl) {
            owner.applyDelayed(event.getPlayer());
            this.cancel();
        }
    }
}
