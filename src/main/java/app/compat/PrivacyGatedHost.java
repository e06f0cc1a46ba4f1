/*
 * Base for hosts that upload the pack to an outside service, blocked until an admin accepts that
 * service's privacy policy. The answer is stored under accepted-privacy in a per-host cache file
 * that also holds the uploaded pack_url. Before acceptance, canUseCommand shows the notice and
 * book and a PrivacyCommandListener waits for the answer, while joining, applying and building
 * only warn or return. After acceptance, notifySaved uploads through the uploader the subclass
 * set, and buildPack checks the stored URL on an async timer.
 */
package app.compat;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;

public abstract class PrivacyGatedHost extends ResourcePack {
    /**
     * Inserted as plain text in the chat notice and as the book's open_url target.
     */
    private final Object privacyUrl;
    /**
     * The subclass constructor must set this through setUploader before buildPack or notifySaved
     * runs.
     */
    private PackUploader uploader;
    public final ConfigFile config;
    private final String hostName;
    private PrivacyCommandListener privacyListener;
    /**
     * Loaded once in the constructor and changed only by setPrivacyAccepted.
     */
    private boolean privacyAccepted;
    /**
     * Set by canUseCommand when it asks for an answer; the listener ignores commands until then,
     * and setPrivacyAccepted clears it.
     */
    public boolean awaitingPrivacyAnswer;
    /**
     * True after an upload returned null; buildPack then skips its missing-URL warning.
     */
    public boolean urlMissing = false;

    public PrivacyGatedHost(Plugin plugin, String hostName, ResourcePackManager settings, Object privacyUrl, String cacheName) {
        super(plugin, settings);

        // For cacheName lobfile this is storage/cache/various/lobfile.yml under the plugin's
        // folder.
        config = new ConfigFile(plugin,
                true,
                "storage" + File.separator + "cache" + File.separator + "various" + File.separator + cacheName + ".yml",
                false, false, false, null);

        this.privacyUrl = privacyUrl;
        this.hostName = hostName;
        privacyAccepted = config.getBoolean("accepted-privacy", false);
        // The listener is created only when no acceptance is stored, so an accepted host never
        // listens.
        if (!privacyAccepted) {
            privacyListener = new PrivacyCommandListener(plugin, this);
        }
    }

    public void setUploader(PackUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public String getName() {
        return hostName;
    }

    @Override
    public void rebuildPack() {
        // Only detaches the listener, which is null when acceptance was already stored at
        // construction.
        if (privacyListener != null) {
            privacyListener.unregister();
        }
    }

    @Override
    public boolean canUseCommand(final CommandSender sender) {
        // Before acceptance every command is refused. Each refusal reprints the padded notice to
        // the console and, for a player sender, opens the book.
        if (privacyAccepted) return true;
        awaitingPrivacyAnswer = true;
        sendPrivacyMessage(Bukkit.getConsoleSender(), true);
        if (sender instanceof Player) {
            sendPrivacyBook((Player) sender);
        }
        return false;
    }

    @Override
    public void applyToPlayer(final Player player) {
        // The privacy check comes before canApply, so no pack is sent before acceptance even if a
        // URL is cached.
        if (!privacyAccepted) {
            sendRequiredWarning(player);
            return;
        }
        if (!canApply(player)) {
            return;
        }
        if (hasNoUrl()) {
            sendRequiredWarning(player);
            return;
        }
        sendPack(player);
    }

    @Override
    public String getUrl(boolean withHash) {
        // The URL comes from this host's cache file, and the fragment uses this instance's
        // versionToken, which buildPack sets.
        String configUrl = config.getString("pack_url", null);
        if (configUrl == null || configUrl.isEmpty())
            return null;
        if (!configUrl.startsWith("http://") && !configUrl.startsWith("https://"))
            configUrl = "http://" + configUrl;
        if (withHash && versionToken != null)
            return configUrl + "#" + versionToken;
        else
            return configUrl;
    }

    @Override
    public void notifySaved(final Player player) {
        // Before acceptance, the saving player gets the notice without padding instead of an
        // upload.
        if (!privacyAccepted) {
            sendPrivacyMessage(player, false);
            return;
        }
        ConfigLogger.info(ChatColor.GREEN + "[Pack] Resource pack successfully compressed. Uploading...");
        storeUploadedUrl(player);
    }

    @Override
    public void buildPack(final Runnable then, final CommandSender sender) {
        urlMissingCache = null;
        // Returning while an upload is busy or before acceptance does not call then.
        if (uploader.isBusy())
            return;
        if (!privacyAccepted)
            return;
        if (isUrlMissing()){
            sendGuide(sender);
            return;
        }
        // The hash comes from the locally built pack, not from downloading the URL.
        hash = settings.debugger.getHashHex();

        String plainUrl = getUrl(false);
        String url = getUrl(true);
        // A missing URL still calls then with invalidUrl set. The warning is skipped when the last
        // upload already failed.
        if (url == null || url.isEmpty()) {
            if (!this.urlMissing) {
                sendRequiredWarning(sender);
            }
            invalidUrl = true;
            if (then != null) {
                then.run();
            }
            return;
        }

        // Starts at once with a period of 10. checkingUrl blocks overlapping passes, and the task
        // cancels itself after one full pass.
        AsyncRunner.runTimer(task -> {
            if (checkingUrl) {
                return;
            }
            try {
                checkingUrl = true;
                HttpURLConnection connection = openConnection(url);
                if (connection == null) {
                    invalidUrl = true;
                } else {
                    String contentType = connection.getContentType();
                    long lastModified = connection.getLastModified();
                    // Only a non-zip content type marks it invalid here; an earlier mark is
                    // cleared.
                    invalidUrl = !isZipContentType(contentType);
                    // The versionToken field holds the token used as the URL fragment. It is the
                    // Last-Modified millis, or the ETag when the server sends none
                    // (getLastModified gives 0).
                    this.versionToken = Long.toString(lastModified);
                    if (lastModified == 0) {
                        this.versionToken = connection.getHeaderField("etag");
                    }
                    connection.disconnect();
                    // When lastModified is 0 the log leaves out the LastEdit part; otherwise it
                    // shows the formatted date.
                    String extraInfo = lastModified != 0 ? ", LastEdit: " + PathUtil.formatDate(new Date(lastModified)) : "";
                    if (invalidUrl) {
                        ConfigLogger.status(sender, ChatColor.RED + "[Pack] Resourcepack URL is not valid, not a zip file ("+ getName() +"). Type: " + contentType + extraInfo + " URL: " + plainUrl);
                    } else {
                        ConfigLogger.status(sender, ChatColor.GREEN + "[Pack] Resourcepack URL is valid (" + getName() + ")" + extraInfo + ". URL: " + plainUrl);
                    }
                }
            } catch (Exception e) {
                ConfigLogger.status(sender, ChatColor.RED + "[Pack] Resourcepack URL is not valid. Please check config.yml. URL: " + plainUrl);
                invalidUrl = true;
                e.printStackTrace();
            }
            // Reached on every path, including exceptions, so a later build is not blocked by
            // checkingUrl.
            task.cancel();
            checkingUrl = false;

            if (then != null) {
                then.run();
            }
        }, 0L, 10L);
    }

    @Override
    public void onJoin(PlayerJoinEvent event) {
        if (!privacyAccepted) return;
        super.onJoin(event);
    }

    public void setPrivacyAccepted(CommandSender sender, boolean accepted) {
        // Either answer clears the generator's pending flag and the exporter's queued flag, and
        // stops waiting for an answer.
        PackGenerator.pending = false;
        PackExporter.queued = false;
        awaitingPrivacyAnswer = false;
        privacyAccepted = accepted;
        // The answer is written to the cache file, where the constructor reads it back on the next
        // start.
        config.set("accepted-privacy", accepted);
        config.save();
        config.reload();
        if (accepted) {
            ConfigLogger.send(sender, ChatColor.GREEN + "You accepted the privacy policy!\n" + ChatColor.GRAY + "Now compressing and uploading the pack...");
            // Accepting starts a full generation right away.
            PackGenerator.generate(sender, GenerateScope.ALL);
        } else {
            ConfigLogger.send(sender, ChatColor.RED + "You declined the privacy policy!\n" + ChatColor.GRAY + "Please accept it or open config.yml of ItemsAdder and decide another hosting method.");
        }
    }

    private void sendPrivacyMessage(CommandSender sender, boolean error) {
        // With error set, the message is padded by four blank red lines above and below;
        // canUseCommand uses this for the console notice.
        if (error) {
            ConfigLogger.send(sender, ChatColor.RED + " ");
            ConfigLogger.send(sender, ChatColor.RED + " ");
            ConfigLogger.send(sender, ChatColor.RED + " ");
            ConfigLogger.send(sender, ChatColor.RED + " ");
        }
        ConfigLogger.send(sender, ChatColor.YELLOW + "You have to accept the privacy policy!");
        ConfigLogger.send(sender, ChatColor.YELLOW + "Click here to read: " + ChatColor.AQUA + privacyUrl);
        ConfigLogger.send(sender, ChatColor.YELLOW + "Then use " + ChatColor.AQUA + "/acceptprivacy" + ChatColor.YELLOW + " command to accept.");
        ConfigLogger.send(sender, ChatColor.YELLOW + "Open config.yml of ItemsAdder and disable " + getName() + ", then use /iareload to decline.");
        if (error) {
            ConfigLogger.send(sender, ChatColor.RED + " ");
            ConfigLogger.send(sender, ChatColor.RED + " ");
            ConfigLogger.send(sender, ChatColor.RED + " ");
            ConfigLogger.send(sender, ChatColor.RED + " ");
        }
    }

    private void storeUploadedUrl(Player player) {
        // On a null result the stored pack_url is left as it was, and urlMissing becomes true.
        String uploadedUrl = uploader.upload(settings.debugger, player);
        if (uploadedUrl != null) {
            config.set("pack_url", uploadedUrl);
            config.save();
            config.reload();
        }
        urlMissing = uploadedUrl == null;
    }

    private void sendPrivacyBook(Player player) {
        // privacyUrl is placed into the book JSON as the click target. The two buttons run
        // /acceptprivacy and /declineprivacy, which the listener handles.
        String json = "{pages:['[\"\",{\"text\":\"To use the automatic upload you have to accept the \",\"color\":\"gold\"},{\"text\":\"privacy policy.\",\"color\":\"dark_aqua\"},{\"text\":\"\\\\n\\\\n\",\"color\":\"reset\"},{\"text\":\"  \",\"color\":\"gold\"},{\"text\":\"Click here to\",\"underlined\":true,\"color\":\"blue\",\"clickEvent\":{\"action\":\"open_url\",\"value\":\"" + privacyUrl + "\"}},{\"text\":\" read it\",\"underlined\":true,\"color\":\"blue\"},{\"text\":\"\\\\n\\\\n\\\\n\\\\n   \",\"color\":\"reset\"},{\"text\":\"ACCEPT\",\"underlined\":true,\"color\":\"dark_green\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/acceptprivacy\"}},{\"text\":\"   \",\"color\":\"reset\"},{\"text\":\"DECLINE\",\"underlined\":true,\"color\":\"dark_red\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/declineprivacy\"}}]'],title:Book,author:\"http://minecraft.tools/\"}";
        PathUtil.openBook(player, json);
    }
}
