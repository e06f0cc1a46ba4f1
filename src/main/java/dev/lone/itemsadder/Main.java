/*
 * Bukkit entry point that wires the plug-in together. onEnable loads config.yml and the messages,
 * loads items through the pack file locator and starts a resource pack manager. It then binds the
 * iazip and iareload commands, adds a merchant packet listener and the recipe feature when they
 * are available, and loads emotes last. onDisable undoes the listener, the feature, the pack
 * manager and the entity manager. Shared state lives in static fields that other classes read
 * through Main, and reload repeats the settings and pack manager setup while isReloading returns
 * true.
 */
package dev.lone.itemsadder;

import app.compat.ConfigFile;
import app.compat.ContentPaths;
import app.compat.CustomEntityManager;
import app.compat.GenerateScope;
import app.compat.ItemLoader;
import app.compat.MerchantHandlerHolder;
import app.compat.MessageStore;
import app.compat.PackConfig;
import app.compat.PackFileLocator;
import app.compat.PackGenerator;
import app.compat.PacketSender;
import app.compat.ProxyFactory;
import app.compat.RecipeFeature;
import app.compat.Registrable;
import app.compat.ResourcePackManager;
import app.compat.Settings;
import app.compat.ValueEmote;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.LoneLibs.config.LoneLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start: loads the configuration and the messages, then sets each part going.
 */
public class Main extends JavaPlugin
{
    public static ConfigFile config;
    public static ConfigFile settings;
    public static Messages messages;
    public static LoneLogger logger;
    public static boolean verbose;
    public static boolean libsDisguisesLoaded;
    private static Main instance;
    /**
     * True only while reload runs; the finally block clears it even when a step throws.
     */
    private static boolean reloading;
    private PacketAdapter merchantListener;
    public static RecipeFeature recipeFeature;

    public Main()
    {
        instance = this;
    }

    public static Main getInstance()
    {
        return instance;
    }

    public static Plugin getPlugin()
    {
        return getInstance();
    }

    public static boolean isReloading()
    {
        return reloading;
    }

    /**
     * The path is looked up inside the plug-in jar; a missing entry throws IOException instead of
     * returning null, and the bytes are decoded as UTF-8.
     */
    public static String readResourceAsString(String path) throws IOException
    {
        try (InputStream in = getInstance().getResource(path))
        {
            if (in == null)
                throw new IOException("Missing bundled resource: " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void onEnable()
    {
        instance = this;
        logger = new LoneLogger(getLogger());
        // Writes the bundled config.yml only when the data folder has none, so loadSettings has a
        // file to read.
        saveDefaultConfig();
        loadSettings();
        // Items load from the locator's new instance, and startPackManager then stores its manager
        // on that same instance.
        PackFileLocator.reset();
        ItemLoader.load(PackFileLocator.getInstance());
        startPackManager();
        // Both command names must be declared in plugin.yml; otherwise getCommand returns null.
        getCommand("iazip").setExecutor((sender, command, label, args) -> {
            PackGenerator.generate(sender, GenerateScope.ALL);
            return true;
        });
        getCommand("iareload").setExecutor((sender, command, label, args) -> {
            reload(sender);
            return true;
        });
        // When there is no handler, merchantListener stays null.
        if (MerchantHandlerHolder.getHandler() != null)
        {
            merchantListener = new PacketAdapter(this, ListenerPriority.NORMAL, PacketType.Play.Server.OPEN_WINDOW_MERCHANT)
            {
                @Override
                public void onPacketSending(PacketEvent event)
                {
                    // The handler is fetched again for each outgoing merchant window packet
                    // instead of being captured once.
                    MerchantHandlerHolder.getHandler().handlePacket(event);
                }
            };
            PacketSender.addListener(merchantListener);
        }
        // createOrNull may return null, and then no recipe feature is registered.
        recipeFeature = (RecipeFeature) ProxyFactory.createOrNull(RecipeFeature.class);
        if (recipeFeature != null)
            recipeFeature.register();
        // Runs last, after items and the pack manager are in place.
        loadEntities();
    }

    @Override
    public void onDisable()
    {
        PacketSender.removeListener(merchantListener);
        // instanceof is false for null, so a missing recipe feature is skipped.
        if (recipeFeature instanceof Registrable registrable)
            registrable.unregister();
        // Shuts down the manager that the last startPackManager call stored.
        PackFileLocator.getInstance().manager.shutdown();
        CustomEntityManager.getInstance().disable();
    }

    /**
     * Sets the entity manager going: emote models first, then player animations, the emote settings of each content
     * configuration with an `emotes:` section, and the emote index.
     */
    private void loadEntities()
    {
        CustomEntityManager entities = CustomEntityManager.getInstance();
        // Advanced animations load before plain ones, and the emote settings of each file load
        // before the index is rebuilt, so the index covers everything registered.
        entities.loadAdvancedPlayerAnimations();
        entities.loadPlayerAnimations();
        for (File file : ContentPaths.getConfigFiles())
        {
            ConfigFile content = new ConfigFile(file);
            // Files without an emotes section are skipped, because ValueEmote.load reads that
            // section.
            if (content.isSection("emotes"))
            {
                entities.loadEmoteSettings(content);
                ValueEmote.load(content);
            }
        }
        entities.rebuildEmoteIndex();
    }

    /**
     * /iareload: reads the configuration again and starts the resource pack manager anew.
     */
    private void reload(CommandSender sender)
    {
        // Set first so that code called during the reload can check isReloading.
        reloading = true;
        try
        {
            loadSettings();
            // The old manager is shut down before a new one replaces it, so it is not left running
            // beside the new one.
            PackFileLocator.getInstance().manager.shutdown();
            startPackManager();
        }
        finally
        {
            reloading = false;
        }
        // Sent only when no step threw; an exception skips the message, but the flag is still
        // cleared.
        sender.sendMessage(ChatColor.GREEN + "Configuration reloaded.");
    }

    /**
     * A new resource pack manager, whose host builds its pack as /iazip's last step does: it checks the stored or
     * external URL and takes the pack's hash, so that players get both after a restart or a reload.
     */
    private void startPackManager()
    {
        ResourcePackManager manager = new ResourcePackManager(this);
        // Stored before building, so onDisable and the next reload shut down this manager.
        PackFileLocator.getInstance().manager = manager;
        manager.host.buildPack(null, getServer().getConsoleSender());
    }

    /**
     * Reads config.yml and the messages file into the static holders.
     */
    public void loadSettings()
    {
        config = new ConfigFile(this, true, "config.yml", true, false, false, null);
        // settings and config refer to the same object.
        settings = config;
        verbose = config.getBoolean("verbose", false);
        Settings.load(config);
        // Checked on every load, so a reload picks up whether LibsDisguises is enabled at that
        // moment.
        libsDisguisesLoaded = getServer().getPluginManager().isPluginEnabled("LibsDisguises");
        PackConfig.load(getDataFolder());
        messages = new Messages(this);
    }

    /**
     * Legacy text of the message keys: the user's messages file first, the bundled one as fallback.
     */
    public static class Messages
    {
        private final MessageStore store = new MessageStore();

        Messages(JavaPlugin plugin)
        {
            File file = new File(plugin.getDataFolder(), "messages.yml");
            // The bundled messages.yml is copied out first, so the user file exists before it is
            // loaded below.
            if (!file.exists())
                plugin.saveResource("messages.yml", false);
            YamlConfiguration bundled = YamlConfiguration.loadConfiguration(
                    new java.io.InputStreamReader(plugin.getResource("messages.yml"), StandardCharsets.UTF_8));
            for (String key : bundled.getKeys(false))
                store.putFallback(key, bundled.getString(key));
            YamlConfiguration user = YamlConfiguration.loadConfiguration(file);
            for (String key : user.getKeys(false))
                store.putPrimary(key, user.getString(key));
        }

        public String getMessage(String key)
        {
            return store.getLegacy(key);
        }

        /**
         * The player is ignored; this returns the same text as getMessage(key).
         */
        public String getMessage(String key, Player player)
        {
            return getMessage(key);
        }
    }
}
