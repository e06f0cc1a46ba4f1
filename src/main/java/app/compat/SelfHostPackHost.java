/*
 * Serves the pack zip from a web server that the constructor starts on the configured port, so
 * there is no outside URL to check. rebuildPack stops that server and drops it. The pack URL is
 * Settings.selfHostUrl with the local pack hash as its fragment.
 */
package app.compat;

import dev.lone.itemsadder.Main;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class SelfHostPackHost extends ResourcePack {
    private SelfHostWebServer server;

    public SelfHostPackHost(final Plugin plugin, ResourcePackManager settings) {
        super(plugin, settings);
        int port = Main.config.getInt("resource-pack.hosting.self-host.pack-port");
        ConfigLogger.info(ChatColor.AQUA + "[Host] Starting self-host webserver on port: " + port);
        server = new SelfHostWebServer(plugin, ItemsManager.getPackZipFile(), port);
        server.setStopCallback(success -> {
            if (success && Main.verbose) {
                ConfigLogger.info(ChatColor.AQUA + "[Host] Stopped self-host webserver on port: " + port);
            }
        });
    }

    @Override
    public String getName() {
        return "self-host";
    }

    @Override
    public void rebuildPack() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Override
    public String getUrl(boolean withTimestamp) {
        // The fragment is the hex of the debugger's hash; while no hash bytes exist, the bare URL
        // is returned.
        if (withTimestamp && settings.debugger.getHashBytes() != null)
            return Settings.selfHostUrl + "#" + settings.debugger.getHashHex();
        return Settings.selfHostUrl;
    }

    @Override
    public void applyToPlayer(final Player player) {
        // Unlike the other hosts there is no URL check, since the URL always comes from settings.
        if (!canApply(player)) {
            return;
        }
        sendPack(player);
    }

    @Override
    public void buildPack(final Runnable then, final CommandSender sender) {
        urlMissingCache = null;
        if (isUrlMissing()){
            sendGuide(sender);
            return;
        }
        String plainUrl = getUrl(false);
        // Nothing is fetched: the hash is taken from the local build, and then runs at once.
        hash = settings.debugger.getHashHex();
        ConfigLogger.status(sender, ChatColor.GREEN + "[Pack] Resourcepack URL (self-host): " + plainUrl);
        if (then != null) {
            then.run();
        }
    }
}
