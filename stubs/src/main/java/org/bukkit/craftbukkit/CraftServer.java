// Stand-in for CraftBukkit's CraftServer: loads plug-ins, runs ticks, reads console lines, keeps players and one world.
package org.bukkit.craftbukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.UnsafeValues;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.entity.CraftPlayerBase;
import org.bukkit.craftbukkit.inventory.CraftMerchantBase;
import org.bukkit.craftbukkit.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.util.CraftMagicNumbersBase;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.inventory.Merchant;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class CraftServer implements Server {
    private static volatile CraftServer instance;
    private final File workDir;
    private final String version;
    private final boolean manualClock;
    private final List<String> consoleLines = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, CraftPlayerBase> players = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final CraftPluginManager pluginManager = new CraftPluginManager(this);
    private final List<PluginClassLoader> pluginLoaders = new ArrayList<>();
    private final CraftScheduler scheduler = new CraftScheduler();
    private final ConsoleCommandSender console = new CraftConsoleCommandSender(this);
    private final BlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final List<World> worlds = new ArrayList<>();
    private final UnsafeValues unsafe;
    private volatile Thread primaryThread;
    private volatile Thread tickThread;
    private volatile boolean running = true;
    private final int viewDistance = 10;

    protected CraftServer(File workDir, String version, boolean manualClock) {
        this.workDir = workDir;
        this.version = version;
        this.manualClock = manualClock;
        logger.setUseParentHandlers(false);
        logger.addHandler(consoleHandler(""));
        unsafe = createVersioned("util.CraftMagicNumbers", CraftMagicNumbersBase.class);
        worlds.add(createVersioned("CraftWorld", CraftWorldBase.class, this, "world"));
    }

    // Starts a server in workDir: loads and enables the plug-ins; manualClock = no tick thread (tests call tick(n)).
    public static CraftServer start(File workDir, String version, boolean manualClock) {
        if (instance != null) {
            throw new IllegalStateException("A server is already running");
        }
        CraftServer server = new CraftServer(workDir, version, manualClock);
        instance = server;
        Bukkit.setServer(server);
        server.log("Starting stand-in server for Minecraft " + version);
        if (manualClock) {
            server.primaryThread = Thread.currentThread();
        } else {
            server.tickThread = new Thread(server::tickLoop, "Server thread");
            server.primaryThread = server.tickThread;
            server.tickThread.start();
        }
        server.runOnMain(() -> {
            server.loadPlugins();
            int enabled = 0;
            Set<Plugin> started = new HashSet<>();
            for (Plugin p : server.pluginManager.getPlugins()) {
                server.enableAfterDependencies(p, started);
                enabled += p.isEnabled() ? 1 : 0;
            }
            server.log("Done: " + enabled + " plug-in(s) enabled");
        });
        return server;
    }

    // Enables the present plug-ins that plugin's depend and softdepend name first, then plugin (each once).
    private void enableAfterDependencies(Plugin plugin, Set<Plugin> started) {
        if (!started.add(plugin)) {
            return;
        }
        List<String> names = new ArrayList<>(plugin.getDescription().getDepend());
        names.addAll(plugin.getDescription().getSoftDepend());
        for (String name : names) {
            Plugin dependency = pluginManager.getPlugin(name);
            // A missing hard dependency is skipped and the plug-in is still enabled, while Bukkit
            // refuses to load a plug-in whose depend names an absent one.
            if (dependency != null) {
                enableAfterDependencies(dependency, started);
            }
        }
        pluginManager.enablePlugin(plugin);
    }

    public static CraftServer get() {
        return instance;
    }

    public String getMinecraftVersion() {
        return version;
    }

    // True when the running version is 1.minor or newer.
    public boolean isVersionAtLeast(int minor) {
        return Integer.parseInt(version.split("_")[1]) >= minor;
    }

    public int getViewDistance() {
        // Always 10 here, while Bukkit returns the view distance configured for the server.
        return viewDistance;
    }

    private void loadPlugins() {
        File folder = new File(workDir, "plugins");
        folder.mkdirs();
        File[] jars = folder.listFiles(f -> f.isFile() && f.getName().endsWith(".jar"));
        try {
            if (jars != null && jars.length > 0) {
                // Jars are loaded, and get onLoad, in file-name order, while Bukkit orders loading
                // by depend, softdepend and loadbefore.
                Arrays.sort(jars);
                for (File jar : jars) {
                    URLClassLoader loader = new PluginClassLoader(jar.toURI().toURL());
                    URL yml = loader.findResource("plugin.yml");
                    if (yml == null) {
                        log("Could not load '" + jar + "': jar does not contain plugin.yml");
                        continue;
                    }
                    loadPlugin(yml, loader, folder);
                }
            } else {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Enumeration<URL> ymls = loader.getResources("plugin.yml");
                while (ymls.hasMoreElements()) {
                    loadPlugin(ymls.nextElement(), loader, folder);
                }
            }
        } catch (Exception e) {
            log("Could not load plug-ins from " + folder, e);
        }
    }

    /**
     * Classes in a plug-in's jar come from the jar first, as on a server whose own class path lacks them, then from the
     * server's classes, then from the other loaded plug-ins' jars.
     */
    private final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jar) {
            super(new URL[]{jar}, CraftServer.class.getClassLoader());
            pluginLoaders.add(this);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // The jar is searched before the server's classes, while Bukkit's plug-in loader asks
            // the server's loader first, so a class found in both comes from the server there.
            Class<?> own = loadFromJar(name);
            if (own != null) {
                return own;
            }
            try {
                return super.loadClass(name, resolve);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : pluginLoaders) {
                    Class<?> found = other == this ? null : other.loadFromJar(name);
                    if (found != null) {
                        return found;
                    }
                }
                throw e;
            }
        }

        // The class from this jar alone, or null.
        private Class<?> loadFromJar(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null && findResource(name.replace('.', '/') + ".class") != null) {
                    loaded = findClass(name);
                }
                return loaded;
            }
        }
    }

    private void loadPlugin(URL yml, ClassLoader loader, File folder) {
        try {
            PluginDescriptionFile description;
            try (InputStream in = yml.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            JavaPlugin plugin = JavaPlugin.create(main, this, description, new File(folder, description.getName()), loader);
            // Commands are registered at load, before onLoad, so getPluginCommand finds them
            // early, while Bukkit registers a plug-in's commands only when it is enabled.
            for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
                PluginCommand command = new PluginCommand(e.getKey(), plugin);
                Map<String, Object> m = e.getValue();
                if (m.get("usage") != null) {
                    command.setUsage(m.get("usage").toString());
                }
                if (m.get("permission") != null) {
                    command.setPermission(m.get("permission").toString());
                }
                command.setAliases(PluginDescriptionFile.names(m.get("aliases")));
                register(description.getName().toLowerCase(), command);
            }
            // A second plug-in with the same name is added as well, while Bukkit reports an
            // ambiguous plug-in name and keeps only one.
            pluginManager.plugins.add(plugin);
            log("[" + plugin.getName() + "] Loading " + description.getFullName());
            plugin.onLoad();
        } catch (Throwable e) {
            log("Could not load plug-in from " + yml, e);
        }
    }

    private void register(String prefix, PluginCommand command) {
        List<String> labels = new ArrayList<>();
        labels.add(command.getName());
        labels.addAll(command.getAliases());
        for (String label : labels) {
            commands.putIfAbsent(label.toLowerCase(), command);
            commands.putIfAbsent(prefix + ":" + label.toLowerCase(), command);
        }
    }

    private void tickLoop() {
        long next = System.nanoTime();
        while (running) {
            long now = System.nanoTime();
            try {
                if (now >= next) {
                    scheduler.heartbeat();
                    next = Math.max(next + 50_000_000L, now - 1_000_000_000L);
                    continue;
                }
                Runnable r = mainQueue.poll(next - now, TimeUnit.NANOSECONDS);
                if (r != null) {
                    r.run();
                }
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                log("Exception in the server tick", t);
            }
        }
    }

    // Runs on the server thread and waits for it (runs directly with a manual clock or on the server thread).
    private void runOnMain(Runnable r) {
        Thread t = tickThread;
        if (manualClock || t == null || Thread.currentThread() == t || !t.isAlive()) {
            r.run();
            return;
        }
        FutureTask<Void> task = new FutureTask<>(r, null);
        mainQueue.add(task);
        try {
            task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            throw new IllegalStateException(e.getCause());
        }
    }

    public void tick(int n) {
        if (manualClock) {
            primaryThread = Thread.currentThread();
        }
        runOnMain(() -> {
            for (int i = 0; i < n; i++) {
                scheduler.heartbeat();
            }
        });
    }

    public void awaitAsync() {
        scheduler.awaitAsync();
    }

    // Records a console line and prints it.
    public void log(String line) {
        consoleLines.add(line);
        System.out.println(line);
    }

    public void log(String line, Throwable t) {
        log(line);
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        for (String l : sw.toString().split("\\R")) {
            log(l);
        }
    }

    // A java.util.logging handler writing "<prefix><message>" lines to this console.
    public Handler consoleHandler(String prefix) {
        return new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String msg = prefix + formatter.formatMessage(record);
                if (record.getThrown() != null) {
                    log(msg, record.getThrown());
                } else {
                    log(msg);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    public List<String> getConsoleLines() {
        synchronized (consoleLines) {
            return new ArrayList<>(consoleLines);
        }
    }

    // One console line as typed on standard input.
    public void console(String line) {
        runOnMain(() -> handleLine(line.trim()));
    }

    public Player join(String name) {
        console("join " + name);
        return getPlayerExact(name);
    }

    private void handleLine(String line) {
        if (line.isEmpty()) {
            return;
        }
        String[] words = line.split("\\s+");
        String name = words.length > 1 ? words[1] : "";
        switch (words[0].toLowerCase()) {
            case "join" -> {
                if (getPlayerExact(name) != null) {
                    log(name + " is already online");
                    return;
                }
                CraftPlayerBase player = createVersioned("entity.CraftPlayer", CraftPlayerBase.class, this, name);
                players.put(name.toLowerCase(), player);
                ((CraftWorldBase) worlds.get(0)).addEntity(player);
                PlayerJoinEvent event = new PlayerJoinEvent(player, "\u00A7e" + name + " joined the game");
                pluginManager.callEvent(event);
                if (event.getJoinMessage() != null) {
                    log(event.getJoinMessage());
                }
            }
            case "quit", "packstatus", "as", "op" -> {
                CraftPlayerBase player = (CraftPlayerBase) getPlayerExact(name);
                if (player == null) {
                    log("Player " + name + " is not online");
                } else if (words[0].equalsIgnoreCase("quit")) {
                    quit(player);
                } else if (words[0].equalsIgnoreCase("op")) {
                    player.setOp(true);
                    log("Made " + name + " a server operator");
                } else if (words[0].equalsIgnoreCase("packstatus")) {
                    packStatus(player, words.length > 2 ? words[2] : "");
                } else {
                    String message = line.substring(line.indexOf(name) + name.length()).trim();
                    PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message.startsWith("/") ? message : "/" + message);
                    pluginManager.callEvent(event);
                    if (!event.isCancelled()) {
                        dispatchCommand(player, event.getMessage().substring(1));
                    }
                }
            }
            case "stop" -> shutdown();
            default -> {
                ServerCommandEvent event = new ServerCommandEvent(console, line);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    dispatchCommand(console, event.getCommand());
                }
            }
        }
    }

    private void packStatus(CraftPlayerBase player, String status) {
        PlayerResourcePackStatusEvent.Status s;
        try {
            s = PlayerResourcePackStatusEvent.Status.valueOf(status.toUpperCase());
        } catch (IllegalArgumentException e) {
            log("Unknown resource pack status '" + status + "'; one of " + Arrays.toString(PlayerResourcePackStatusEvent.Status.values()));
            return;
        }
        List<CraftPlayerBase.PackRequest> requests = player.getResourcePackRequests();
        pluginManager.callEvent(new PlayerResourcePackStatusEvent(player, requests.isEmpty() ? null : requests.get(requests.size() - 1).id(), s));
    }

    // The player leaves: PlayerQuitEvent, then offline and out of the world.
    public void quit(CraftPlayerBase player) {
        PlayerQuitEvent event = new PlayerQuitEvent(player, "\u00A7e" + player.getName() + " left the game");
        pluginManager.callEvent(event);
        if (event.getQuitMessage() != null) {
            log(event.getQuitMessage());
        }
        players.remove(player.getName().toLowerCase());
        player.markOffline();
        ((CraftWorldBase) player.getWorld()).removeEntity(player);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        String label = parts[0].startsWith("/") ? parts[0].substring(1) : parts[0];
        Command command;
        synchronized (commands) {
            command = commands.get(label.toLowerCase());
        }
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable ex) {
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            log("Command exception: /" + commandLine, ex);
        }
        return true;
    }

    // Stops the server: disables the plug-ins (reverse order), cancels tasks, clears Bukkit's server.
    public void shutdown() {
        if (instance != this) {
            return;
        }
        runOnMain(() -> {
            log("Stopping server");
            List<Plugin> plugins = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
            Collections.reverse(plugins);
            for (Plugin p : plugins) {
                pluginManager.disablePlugin(p);
            }
            running = false;
        });
        running = false;
        scheduler.shutdown();
        Thread t = tickThread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        instance = null;
        Bukkit.setServer(null);
    }

    public boolean isRunning() {
        return running;
    }

    // Instantiates org.bukkit.craftbukkit.<version>.<relName> if that class exists, else the fallback, with args.
    public <T> T createVersioned(String relName, Class<T> fallback, Object... args) {
        Class<?> type;
        try {
            type = Class.forName("org.bukkit.craftbukkit." + version + "." + relName, true, fallback.getClassLoader());
        } catch (ClassNotFoundException e) {
            type = fallback;
        }
        for (Constructor<?> c : type.getDeclaredConstructors()) {
            if (fits(c.getParameterTypes(), args)) {
                try {
                    c.setAccessible(true);
                    return fallback.cast(c.newInstance(args));
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException re) {
                        throw re;
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No constructor of " + type.getName() + " takes " + Arrays.toString(args));
    }

    private static boolean fits(Class<?>[] params, Object[] args) {
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> p = params[i].isPrimitive() ? java.lang.invoke.MethodType.methodType(params[i]).wrap().returnType() : params[i];
            if (args[i] == null ? params[i].isPrimitive() : !p.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (players) {
            // A snapshot is returned, so later joins and quits do not show in it, while Bukkit's
            // list is a live unmodifiable view.
            return Collections.unmodifiableList(new ArrayList<>(players.values()));
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public UnsafeValues getUnsafe() {
        return unsafe;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public World getWorld(String name) {
        for (World w : worlds) {
            // Names match case-sensitively here, while Bukkit finds worlds by name ignoring case.
            if (w.getName().equals(name)) {
                return w;
            }
        }
        return null;
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Merchant createMerchant(String title) {
        return createVersioned("inventory.CraftMerchant", CraftMerchantBase.class, title);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        synchronized (commands) {
            return commands.get(name.toLowerCase());
        }
    }
}
