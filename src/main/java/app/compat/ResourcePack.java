/*
 * Base for a server resource pack host: subclasses supply the URL, the build and the per-player
 * send. This class decides when a pack may be applied, handles player joins and keeps the pack's
 * SHA-1 hash. The hash and the last URL are cached in a YAML file, so the remote pack is
 * downloaded again only when the URL changes. On join, operators without a URL get the setup
 * guide. Other players get the pack after a delay, or a polling task waits until the pack is
 * ready.
 */
package app.compat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import dev.lone.LoneLibs.config.ConfigFile;
import dev.lone.itemsadder.Main;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import lonelibs.dev.lone.fastnbt.nms.Version;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public abstract class ResourcePack
{
    final Plugin plugin;
    public final ResourcePackManager settings;
    public boolean checkingUrl;
    public boolean invalidUrl;
    public String versionToken;
    /**
     * SHA-1 hex of the pack, either read from the cache or computed by updateCachedHash; sendPack
     * passes it to the popup.
     */
    protected String hash;
    /**
     * Null until isUrlMissing first runs; after that the answer is cached until a host's buildPack
     * clears it.
     */
    protected Boolean urlMissingCache;

    /**
     * Every instance opens the same cache file path, so the stored URL, hash and etag entries
     * belong to that one file.
     */
    public ResourcePack(Plugin plugin, ResourcePackManager settings)
    {
        this.plugin = plugin;
        this.settings = settings;
        cacheFile = new ConfigFile(plugin,
                Main.logger,
                true,
                "storage/cache/various/resourcepacks.yml",
                false);
    }

    public abstract String getName();

    public abstract void rebuildPack();

    public abstract void buildPack(Runnable onFinish, CommandSender sender);

    public void notifySaved(Player player)
    {
        ConsoleLog.info(" ");
        ConsoleLog.info(" ");
        ConsoleLog.sendTo(player, ChatColor.GREEN + "[Pack] Saved into " + ChatColor.AQUA + settings.debugger.getDisplayPath());
    }

    public abstract String getUrl(boolean update);

    public abstract void applyToPlayer(Player p);

    public boolean canUseCommand(CommandSender s)
    {
        return true;
    }

    /**
     * Runs asynchronously after settings.delayTicks; the online check happens at run time because
     * the player may leave during the delay.
     */
    public void applyDelayed(Player player)
    {
        Bukkit.getServer().getScheduler().runTaskLaterAsynchronously(plugin, () ->
        {
            if (player == null || !player.isOnline()) return;
            applyToPlayer(player);
        }, settings.delayTicks);
    }

    /**
     * Counts each online player it called applyToPlayer for, without checking canApply first.
     */
    public int applyToAllOnline()
    {
        int count = 0;
        for (Player p : Bukkit.getOnlinePlayers())
        {
            applyToPlayer(p);
            count++;
        }
        return count;
    }

    /**
     * Checks run in this order: pack not ready, URL missing (which also sends the guide), invalid
     * URL, then pack already sent to this player. The first one that holds refuses.
     */
    public boolean canApply(Player p)
    {
        if (!settings.debugger.ready)
        {
            ConsoleLog.send(p, Main.messages.getMessage("resourcepack-not-ready"));
            return false;
        }

        if (isUrlMissing())
        {
            sendGuide(p);
            return false;
        }

        if (invalidUrl)
        {
            ConsoleLog.warn("[!] Resourcepack invalid url, can't apply to player: " + settings.host.getUrl(true));
            ConsoleLog.send(p, Main.messages.getMessage("resourcepack-error"));
            return false;
        }

        if (settings.getStatus(p) == PackStatus.SERVER_SENT)
            return false;

        return true;
    }

    protected void sendPack(Player player)
    {
        final String url = getUrl(true);
        // With custom blocks on, PopupSender gets the hash and a kick flag, and that flag is false
        // for players holding ia.resourcepack.bypasskick. Otherwise a raw ProtocolLib packet
        // carries the URL and the literal string 'null' as the hash.
        if (Features.customBlocks)
        {
            PopupSender.send(player,
                    url,
                    this.hash,
                    this.settings.kickOnDecline && !player.hasPermission("ia.resourcepack.bypasskick"),
                    Main.messages.getMessage("resourcepack-popup-message", player)
            );
        }
        else
        {
            final PacketContainer packetContainer = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.RESOURCE_PACK_SEND);
            packetContainer.getStrings().write(0, url);
            packetContainer.getStrings().write(1, "null");
            PacketSender.send(player, packetContainer);
        }
    }

    public boolean isUrlMissing()
    {
        if (urlMissingCache == null)
        {
            final String url = getUrl(false);
            // Counts as missing only for the fallback host with a null or empty URL. The answer is
            // cached, so a later URL change is not seen until urlMissingCache is set back to null.
            urlMissingCache = settings.host instanceof FallbackPackHost && (url == null || url.isEmpty());
        }
        return urlMissingCache;
    }

    /**
     * Unlike isUrlMissing, this reads the URL again on every call and ignores the host type.
     */
    public boolean hasNoUrl()
    {
        final String url = getUrl(false);
        return url == null || url.isEmpty();
    }

    public void onJoin(PlayerJoinEvent e)
    {
        // Operators with no URL get the guide 20 ticks later and nothing is applied; non-operators
        // go on to the apply logic below.
        if (e.getPlayer().isOp() && (isUrlMissing() || hasNoUrl()))
        {
            AsyncRunner.runLater(() ->
            {
                sendGuide(e.getPlayer());
                ConsoleLog.warn("[Pack] No URL set. Please follow the hosting tutorial " + ChatColor.AQUA + "http://wiki.example/first-respack-hosting");
            }, 20L);
            return;
        }

        // Applying on join can be switched off through the locator manager's listener flag.
        if (!PackFileLocator.getInstance().manager.listener.applyOnJoin) return;

        // Reads invalidUrl from the configured host, not from this instance's own field.
        if (settings.host.invalidUrl)
        {
            ConsoleLog.warn("[!] Resourcepack invalid url, can't apply to player: " + getUrl(true));
            return;
        }

        if (settings.debugger.ready && !checkingUrl)
        {
            applyDelayed(e.getPlayer());
        }
        else
        {
            ConsoleLog.send(e.getPlayer(), Main.messages.getMessage("resourcepack-not-ready"));
            // The pack is not ready or its URL is being checked, so this polls every 5 ticks until
            // neither holds, then applies the pack and cancels itself.
            new JoinGuideTask(this, e).runTaskTimerAsynchronously(Main.getPlugin(), 0L, 5L);
        }
    }

    public void refreshHash()
    {
        //Updating local file hash
        try
        {
            // The local hash is recalculated only if the built file exists; a failure is logged so
            // that the remote hash update below still runs.
            if (Files.exists(settings.debugger.getFile().toPath()))
            {
                settings.debugger.recalculateHash();
            }
        }
        catch (Throwable ex)
        {
            ConsoleLog.error("[!] Error calculating local pack hash.", ex);
        }

        //Updating hash on host
        updateCachedHash();
    }

    /**
     * Holds the last_url, last_hash and last_etag entries.
     */
    final private ConfigFile cacheFile;

    /**
     * Returns true only when a new remote hash was computed and saved. For example, if the URL is
     * unchanged the cached last_hash is reused with no request. A new URL clears every cache key,
     * downloads and hashes the pack, then stores last_hash and last_url.
     */
    boolean updateCachedHash()
    {
        try
        {
            final String httpUrl = getUrl(true);
            if (httpUrl == null) return false;
            if (httpUrl.equals(cacheFile.getString("last_url")))
            {
                hash = cacheFile.getString("last_hash");
                return false;
            }
            try
            {
                // Clearing before the download means a failed fetch leaves the in-memory cache
                // empty, so the next call retries instead of reusing the old URL's hash.
                clearCacheEntries(false);
                this.hash = fetchRemoteHash(httpUrl);
                cacheFile.set("last_hash", hash);
                cacheFile.set("last_url", httpUrl);
                cacheFile.save();
                return true;
            }
            catch (Throwable ex)
            {
                ConsoleLog.error(MessageFormat.format("Failed to calculate resourcepack hash form remote URL {0}.", httpUrl), ex);
                return false;
            }
        }
        catch (Throwable ex)
        {
            ConsoleLog.error("Failed to read resourcepack hash from cache file.", ex);
            return false;
        }
    }

    void clearCache()
    {
        clearCacheEntries(true);
    }

    void clearCacheEntries(boolean saveFile)
    {
        // Removes every top-level key; with saveFile false, writing to disk is left to a later
        // save.
        cacheFile.getSectionKeys("").forEach(cacheFile::remove);
        if (saveFile)
        {
            cacheFile.save();
        }
    }

    void setEtag(String etag)
    {
        cacheFile.set("last_etag", etag);
        cacheFile.save();
    }

    String getEtag()
    {
        return cacheFile.getString("last_etag");
    }

    String getCachedHash()
    {
        return cacheFile.getString("last_hash");
    }

    void setCachedHash(String hash)
    {
        cacheFile.set("last_hash", hash);
        cacheFile.save();
    }

    public static HttpURLConnection openConnection(String url) throws IOException
    {
        URL urlObj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; "
                + "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
        try
        {
            // getResponseCode sends the request, so network errors surface here and are caught
            // below.
            if (isRedirectStatus(conn.getResponseCode()))
            {
                String newUrl = conn.getHeaderField("Location");
                if (newUrl.startsWith("/"))
                {
                    newUrl = urlObj.getProtocol() + "://" + urlObj.getAuthority() + newUrl;
                }

                ConsoleLog.info("[Pack] Original request URL: '" + url + "' redirected to: '" + newUrl + "'");
                return openConnection(newUrl);
            }
        }
        catch (Exception e)
        {
            if (e instanceof UnknownHostException)
            {
                ConsoleLog.warn("[Pack] Can't connect to " + url + ". Error: " + e);
            }
            else
            {
                e.printStackTrace();
            }

            return null;
        }

        return conn;
    }

    public static boolean isRedirectStatus(int status)
    {
        // True only for 301, 302 and 303; 200 and every other code, including 307 and 308, count
        // as no redirect.
        return status != 200 ? status == 302 || status == 301 || status == 303 : false;
    }

    final static String WARNING_MESSAGE = ChatColor.RED + "Warning: You have to run " + ChatColor.YELLOW + "/iazip" + ChatColor.RED + " command which will compress and upload the pack online automatically." +
            "\nPlease read the wiki for more information: " + ChatColor.AQUA + "https://wiki.example/ia-complete-install";

    /**
     * Players on 1.20_R1 or newer get the chat welcome, and older players are shown a written
     * book. The closing sendWelcome call then runs for every sender, players included.
     */
    public static void sendGuide(CommandSender sender)
    {
        if (sender instanceof Player)
        {
            if (Version.isAtLeast(Version.v1_20_R1))
            {
                sendWelcome(sender);
            }
            else
            {
                try
                {
                    PathUtil.openBook((Player) sender,
                            "{pages:['[\"\",{\"text\":\"Thanks for buying ItemsAdder! \"},{\"text\":\"<3\",\"color\":\"dark_red\"},{\"text\":\"\\\\n\\\\nBefore using the plugin you have to \",\"color\":\"reset\"},{\"text\":\"finish installation\",\"bold\":true,\"underlined\":true,\"color\":\"dark_red\"},{\"text\":\" (it\\'s easy).\\\\n\\\\n\",\"color\":\"reset\"},{\"text\":\"Read how to do it here:\",\"color\":\"dark_green\"},{\"text\":\"\\\\n\",\"color\":\"reset\"},{\"text\":\"Click here: \",\"underlined\":true},{\"text\":\"> LINK <\",\"underlined\":true,\"color\":\"blue\",\"clickEvent\":{\"action\":\"open_url\",\"value\":\"https://wiki.example/ia-complete-install\"}}]'],title:\"itemsadder first use\",author:Staff}");
                }
                catch (Throwable ex)
                {
                    ConsoleLog.error("Failed to show guide book to admin.", ex);
                }
            }
        }
        sendWelcome(sender);
    }

    private static void sendWelcome(CommandSender sender)
    {
        sender.sendMessage(" ");
        sender.sendMessage(" ");
        sender.sendMessage(ChatColor.YELLOW + "Welcome! Thanks for buying ItemsAdder! " + ChatColor.RED + "<3");
        sender.sendMessage(ChatColor.YELLOW + "Before using the plugin you have to finish installation (it's easy). Read the tutorial here: " + ChatColor.AQUA + "https://wiki.example/ia-complete-install");
        sender.sendMessage(ChatColor.GREEN + "Have fun! :D");
        sender.sendMessage(" ");
        sender.sendMessage(" ");
    }

    public static void sendRequiredWarning(CommandSender sender)
    {
        sendWarningMessage(sender);
    }

    private static void sendWarningMessage(CommandSender sender)
    {
        // The console gets the warning through the log; any other sender receives it as a message.
        if (!(sender instanceof ConsoleCommandSender))
        {
            ConsoleLog.send(sender, WARNING_MESSAGE);
        }
        else
        {
            ConsoleLog.warn(WARNING_MESSAGE);
        }
    }

    /**
     * Downloads the whole resource with a 15-second connect timeout and returns its SHA-1 hex. A
     * refused connection is logged and yields the string 'null'. Any other failure is rethrown
     * unchanged through sneakyThrow, even though the method declares no checked exceptions.
     */
    public static String fetchRemoteHash(String source) //http hashcode
    {
        try
        {
            final URL url = new URL(source);
            final URLConnection con = url.openConnection();
            con.setConnectTimeout(15000);
            try (InputStream stream = con.getInputStream())
            {
                return sha1Hex(stream);
            }
            catch (ConnectException ex)
            {
                ex.printStackTrace();
                Main.logger.error("Failed to calculate remote resourcepack hash!");
                Main.logger.warn("Resourcepack will be downloaded each time the player joins because of that.");
                Main.logger.warn("You can calculate your resourcepack file SHA-1 hash and put it into the file:" + PackFileLocator.getInstance().manager.host.cacheFile.getPartialFilePath());
                Main.logger.warn("Download it manually from your URL: " + source);
                Main.logger.warn("Calculate it using this tool: https://wiki.example/calculate-pack-hash");
                ex.printStackTrace();
                return "null";
            }
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the stream to its end in 2048-byte chunks and leaves closing it to the caller. The
     * 20-byte digest becomes 40 lowercase hex characters.
     */
    public static String sha1Hex(InputStream is) throws IOException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] buffer = new byte[2048]; // Buffer to read data in chunks, tweak size as needed
        int n;
        while ((n = is.read(buffer)) != -1)
        {
            md.update(buffer, 0, n); // Update the digest with the read bytes
        }
        byte[] digest = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
        {
            // Masking with 0xff avoids sign extension, and one-digit results are padded; for
            // example, byte 0x0a gives 'a', which becomes '0a'.
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1)
            {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static boolean isZipContentType(String contentType)
    {
        // Exact, case-sensitive match on two zip MIME types, so a value with parameters such as ';
        // charset=...' gives false, and a null argument throws.
        return contentType.equals("application/zip") || contentType.equals("application/x-zip-compressed");
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is erased at runtime, so the original throwable propagates and no
        // RuntimeException is ever returned.
        throw (T) thrown;
    }
}
