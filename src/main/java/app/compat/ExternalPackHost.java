/*
 * Serves a pack the admin uploads elsewhere, with the URL read from the external-host config key.
 * buildPack checks that URL on an async timer. It compares the remote Last-Modified time or ETag
 * with the stored marker, and when they match and a hash is stored, it reuses that hash instead of
 * downloading. Otherwise it checks the content type, records a version token, hashes the body with
 * SHA-1 and caches the result. The hash, versionToken, invalidUrl and checkingUrl fields it sets
 * are inherited from ResourcePack.
 */
package app.compat;

import dev.lone.itemsadder.Main;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.util.Date;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ExternalPackHost extends ResourcePack {
    public ExternalPackHost(Plugin plugin, ResourcePackManager settings) {
        super(plugin, settings);
    }

    @Override
    public String getName() {
        return "external";
    }

    @Override
    public void rebuildPack() {
    }

    @Override
    public String getUrl(boolean withTimestamp) {
        String configUrl = Main.config.getString("resource-pack.hosting.external-host.url");
        if (configUrl == null) {
            return null;
        } else if (configUrl.isEmpty()) {
            return null;
        } else {
            if (configUrl.endsWith("dl=0")) configUrl = configUrl.replace("dl=0", "raw=1");
            else if (configUrl.endsWith("dl=1")) configUrl = configUrl.replace("dl=1", "raw=1");
            if (!configUrl.startsWith("http://") && !configUrl.startsWith("https://")) configUrl = "http://" + configUrl;
            // The fragment is read through settings.host, not this instance's versionToken field.
            if (withTimestamp && this.settings.host.versionToken != null) {
                return configUrl + "#" + this.settings.host.versionToken;
            } else {
                return configUrl;
            }
        }
    }

    @Override
    public void applyToPlayer(final Player player) {
        if (!canApply(player)) {
            return;
        }
        // Warns instead of sending when no URL is set, checked through settings.host like the
        // token in getUrl.
        if (settings.host.hasNoUrl()) {
            ResourcePack.sendRequiredWarning(player);
            return;
        }
        sendPack(player);
    }

    @Override
    public void notifySaved(Player player) {
        // Only logs where the zip was written and where the hosting guide is; this host uploads
        // nothing.
        ConfigLogger.info(ChatColor.GREEN + "[Pack] pack.zip successfully compressed: " + ChatColor.AQUA + ItemsManager.packZipPath);
        ConfigLogger.info(ChatColor.GREEN + "[Pack] Follow this tutorial before asking for support: " + ChatColor.AQUA + "https://docs.example/plugin-usage/resourcepack-hosting/resourcepack-on-dropbox");
    }

    @Override
    public void buildPack(final Runnable then, final CommandSender sender) {
        urlMissingCache = null;
        if (isUrlMissing()){
            sendGuide(sender);
            return;
        }
        final String plainUrl = getUrl(false);
        // Without a URL, invalidUrl is set and the method returns without starting the check or
        // calling then.
        if (plainUrl == null || plainUrl.isEmpty()) {
            ConfigLogger.status(sender, ChatColor.RED + "[Pack] No URL set. Please upload your pack and set the 'url' in config.yml");
            invalidUrl = true;
            return;
        }
        final String url = getUrl(true);
        ConfigLogger.status(sender, ChatColor.AQUA + "[Pack] Checking resourcepack url: " + url);
        // The timer starts at once with a period of 10. checkingUrl makes a run return while a
        // pass is in progress, and each pass cancels the task when it ends.
        AsyncRunner.runTimer(task -> {
            if (checkingUrl) {
                return;
            }
            try {
                checkingUrl = true;
                final HttpURLConnection connection = openConnection(url);
                if (connection == null) {
                    invalidUrl = true;
                } else {
                    final long lastModified = connection.getLastModified();
                    String eTag;
                    // getLastModified gives 0 when the server sends no Last-Modified header, so
                    // the ETag becomes the change marker; otherwise the millis as text are used.
                    if (lastModified == 0) {
                        eTag = connection.getHeaderField("etag");
                        ConfigLogger.status(sender, ChatColor.AQUA + "[Pack] ETag: " + eTag);
                    } else {
                        eTag = Long.toString(lastModified);
                        ConfigLogger.status(sender, ChatColor.AQUA + "[Pack] LastEdit: " + PathUtil.formatDate(new Date(lastModified)));
                    }

                    String oldETag = getEtag();
                    String savedHash = getCachedHash();

                    // The shortcut needs both a stored marker and a stored hash. It adopts the
                    // cached hash, marks the URL valid and ends the pass itself, so versionToken
                    // is not updated on this path.
                    if (oldETag != null && savedHash != null && oldETag.equals(eTag)) { // same etag = avoid evaluating hash again
                        ConfigLogger.status(sender, ChatColor.GREEN + "[Pack] URL should be valid. Remote file didn't change. Skipped hash calculation.");

                        this.hash = savedHash;
                        connection.disconnect();
                        invalidUrl = false;
                        task.cancel();
                        checkingUrl = false;
                        if (then != null) {
                            then.run();
                        }
                        return;
                    }
                    // The new marker is stored before the download, so a failure later in this
                    // pass relies on clearCache at the end to drop it.
                    setEtag(eTag);
                    final String contentType = connection.getContentType();
                    // With skipContentTypeCheck set, the URL counts as valid whatever its type.
                    if (Settings.skipContentTypeCheck) {
                        ConfigLogger.status(sender, ChatColor.YELLOW + "[Pack] Skipped file type checking, this may cause resourcepack apply loop and other issues if the file is not valid. DON'T ASK FOR SUPPORT!");
                        invalidUrl = false;
                    } else {
                        boolean isZip = isZipContentType(contentType);
                        if (!isZip) {
                            ConfigLogger.status(sender, ChatColor.RED + "[Pack] URL is not a zip file ("+ getName() +"). Type: " + contentType + " URL: " + plainUrl);
                        }
                        invalidUrl = !isZip;
                    }
                    // The fragment token follows the same rule as the marker: the Last-Modified
                    // millis, or the ETag when that is 0.
                    this.versionToken = Long.toString(lastModified);
                    if (lastModified == 0) {
                        this.versionToken = connection.getHeaderField("etag");
                    }
                    // The body is hashed and cached even when the type check failed.
                    hash = sha1Hex(connection.getInputStream());
                    setCachedHash(hash);
                    connection.disconnect();

                    if (invalidUrl) {
                        ConfigLogger.status(sender, ChatColor.RED + "[Pack] URL is not valid ("+ getName() +"). Type: " + contentType + " URL: " + plainUrl);
                    } else {
                        ConfigLogger.status(sender, ChatColor.GREEN + "[Pack] URL is valid ("+ getName() +"). URL: " + plainUrl);
                    }
                }
            } catch (FileNotFoundException e) {
                ConfigLogger.status(sender, ChatColor.RED + "[Pack] No resourcepack found in this URL. It was probably deleted. URL: " + plainUrl);
                e.printStackTrace();
                invalidUrl = true;
            } catch (Exception e) {
                ConfigLogger.status(sender, ChatColor.RED + "[Pack] URL is not valid. Please check config.yml. URL: " + plainUrl);
                e.printStackTrace();
                invalidUrl = true;
            }
            // Reached after the normal path and after caught exceptions, so checkingUrl is
            // released and then runs once per pass.
            task.cancel();
            checkingUrl = false;

            if (then != null) {
                then.run();
            }

            // An invalid URL clears the stored token and hash, so that the next check does not skip it.
            if (invalidUrl) {
                clearCache();
            }
        }, 0L, 10L);
    }

    @Override
    public void refreshHash() {
        settings.debugger.setHashBytes(null);
        updateCachedHash();
    }
}
