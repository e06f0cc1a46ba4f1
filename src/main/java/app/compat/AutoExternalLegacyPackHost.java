package app.compat;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public class AutoExternalLegacyPackHost extends ResourcePack {
    public AutoExternalLegacyPackHost(Plugin plugin, ResourcePackManager settings) {
        super(plugin, settings);
        // Logging from the constructor makes the error appear as soon as the host is created,
        // before any player joins.
        showLegacyError();
    }

    @Override
    public String getName() {
        return "auto-external-legacy";
    }

    private void showLegacyError() {
        ConfigLogger.error("");
        ConfigLogger.error("");
        ConfigLogger.error("ERROR: auto-external-host won't work anymore because the hosting platform (PloudOS) is shutting down.");
        ConfigLogger.error("Use another hosting method: https://links.example/ia-host-pack");
        ConfigLogger.error("I do not own PloudOS so I cannot do anything, thanks for the patience.");
        ConfigLogger.error("");
        ConfigLogger.error("");
    }

    @Override
    public void rebuildPack() {
    }

    @Override
    public boolean canUseCommand(final CommandSender sender) {
        return false;
    }

    @Override
    public void applyToPlayer(final Player player) {
        showLegacyError();
    }

    @Override
    public String getUrl(boolean withTimestamp) {
        return null;
    }

    @Override
    public void notifySaved(final Player player) {

    }

    @Override
    public void buildPack(final Runnable then, final CommandSender sender) {
    }

    @Override
    public void onJoin(PlayerJoinEvent event) {
    }
}
