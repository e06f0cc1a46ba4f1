/*
 * Tests the resource pack feature end to end on a test server. It covers building the zip from
 * content folders and serving it from the built-in host or an external URL. It also covers
 * uploading through a local UploadService set as the lobfile or catbox upload URL, sending the
 * pack to joining players, tracking their answers and handling packs from other plug-ins. Each
 * test calls start with the host to enable; start writes config.yml and sample content, starts the
 * server and registers a recording listener. Restarting tests call shutdown and start again on the
 * same data folder.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.comphenix.protocol.ProtocolLibrary;
import com.sun.net.httpserver.HttpServer;

import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.api.Events.ResourcePackSendEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayerBase;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import services.UploadService;

class ResourcePackTest
{
    @TempDir
    Path dir;
    CraftServer server;
    File data;
    int port;
    /**
     * Empty until a test sets it before start, which writes it into the external-host section.
     */
    String externalUrl = "";
    UploadService uploads;
    final List<ResourcePackSendEvent> sendEvents = new CopyOnWriteArrayList<>();

    @AfterEach
    void stop()
    {
        if (server != null)
            server.shutdown();
        if (uploads != null)
            uploads.stop();
    }

    /** Only this host enabled (null: none), extra lines under resource-pack, and one content folder "demo". */
    private void start(String host, String... settings) throws IOException
    {
        // Binding port 0 and closing the socket yields a free local port for the built-in host.
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        // With no UploadService running, the upload URLs still need a port, so 1 is written.
        int uploadPort = uploads == null ? 1 : uploads.getPort();
        Map<String, String> fields = Map.of("self-host", "pack-port: " + port, "external-host", "url: \"" + externalUrl + "\"",
                "lobfile", "upload-url: http://127.0.0.1:" + uploadPort + "/lobfile\n      api-key: key1",
                "catbox", "upload-url: http://127.0.0.1:" + uploadPort + "/catbox");
        StringBuilder yaml = new StringBuilder("resource-pack:\n  delay-ticks: 2\n");
        for (String line : settings)
            yaml.append("  ").append(line).append('\n');
        yaml.append("  hosting:\n");
        // Each known host gets a section, and enabled is true only for the chosen one; null
        // enables none. For self-host the block reads enabled: true and then the pack-port line.
        for (String h : List.of("self-host", "external-host", "lobfile", "catbox", "no-host", "auto-external-host"))
            yaml.append("    ").append(h).append(":\n      enabled: ").append(h.equals(host)).append('\n')
                    .append(fields.containsKey(h) ? "      " + fields.get(h) + "\n" : "");
        // The demo folder holds an uppercase file name that the build rejects and a yml file it
        // leaves out; the Extra folder adds gem.png to the same demo namespace.
        data = TestServer.dataFolder(dir);
        write("config.yml", yaml.toString());
        String assets = "contents/demo/resourcepack/assets/";
        write(assets + "demo/textures/item/ruby.png", "ruby");
        write(assets + "demo/textures/item/Ruby_Big.png", "big");
        write(assets + "demo/notes.yml", "a: b");
        write("contents/Extra/resourcepack/assets/demo/textures/item/gem.png", "gem");
        write(assets + "minecraft/sounds.json", "{\"demo.ding\": {\"sounds\": [\"demo/ding\"]}}");
        write("contents/demo/resourcepack/pack.png", "png");
        // The protocol manager is shared, so packets from earlier tests are cleared.
        ProtocolLibrary.getProtocolManager().clearSentPackets();
        server = TestServer.start(dir);
        server.awaitAsync(); // the host's check of its URL at enable
        // Registered after the server started, so the listener sees only later joins and sends.
        server.getPluginManager().registerEvents(new Listener()
        {
            @EventHandler
            void onSend(ResourcePackSendEvent e)
            {
                sendEvents.add(e);
            }

            // as a permission plug-in would, before the plug-in sees the join
            @EventHandler(priority = EventPriority.LOWEST)
            void onJoin(PlayerJoinEvent e)
            {
                e.getPlayer().setOp(e.getPlayer().getName().startsWith("op"));
            }
        }, Main.getInstance());
    }

    private void write(String path, String text) throws IOException
    {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private void run(String line)
    {
        // Console commands may finish in async tasks, so awaitAsync runs before any check.
        server.console(line);
        server.awaitAsync();
    }

    private void tick(int n)
    {
        // Waits for async work the ticks started, such as join tasks that apply the pack.
        server.tick(n);
        server.awaitAsync();
    }

    private ResourcePackManager manager()
    {
        // Looked up on each call, so after a restart it returns the new server's manager.
        return PackFileLocator.getInstance().manager;
    }

    private boolean logged(String text)
    {
        return server.getConsoleLines().stream().anyMatch(l -> l.contains(text));
    }

    private static boolean told(CraftPlayerBase p, String text)
    {
        return p.getReceivedMessages().stream().anyMatch(m -> m.contains(text));
    }

    private CraftPlayerBase join(String name)
    {
        return (CraftPlayerBase) server.join(name);
    }

    private static String sha1(byte[] bytes) throws Exception
    {
        // Lowercase hex SHA-1, the form the debugger and host hashes are compared against.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
    }

    private static byte[] get(String url) throws IOException
    {
        try (InputStream in = new URL(url).openStream())
        {
            return in.readAllBytes();
        }
    }

    private File zip()
    {
        return new File(data, "output/generated.zip");
    }

    @Test
    void iazipBuildsTheZipFromTheContentFolders() throws Exception
    {
        start("self-host");
        run("iazip");
        try (ZipFile zip = new ZipFile(zip()))
        {
            List<String> names = zip.stream().map(e -> e.getName()).toList();
            assertTrue(names.containsAll(List.of("pack.mcmeta", "pack.png", "assets/demo/textures/item/ruby.png",
                    "assets/demo/textures/item/gem.png", "assets/minecraft/sounds.json")), names.toString());
            // Exactly five entries: the rejected file and the yml are absent, and pack.mcmeta
            // comes from the build itself.
            assertEquals(5, names.size(), names.toString());
            String sounds = new String(zip.getInputStream(zip.getEntry("assets/minecraft/sounds.json")).readAllBytes(), StandardCharsets.UTF_8);
            // sounds.json is merged rather than copied, since both the demo entry and an internal
            // entry appear.
            assertTrue(sounds.contains("demo.ding") && sounds.contains("internal.block.wood.break"), sounds);
        }
        assertTrue(logged("Invalid character in folders/name of file: assets/demo/textures/item/Ruby_Big.png"));
        assertTrue(logged("[Pack] Saved into "));
        assertTrue(manager().debugger.ready);
        // The debugger hash equals the SHA-1 of the zip on disk.
        assertEquals(sha1(Files.readAllBytes(zip().toPath())), manager().debugger.getHashHex());
    }

    @Test
    void selfHostServesTheZipAndSendsItOnJoin() throws Exception
    {
        start("self-host");
        String url = "http://127.0.0.1:" + port + "/generated.zip";
        assertThrows(IOException.class, () -> get(url)); // 404 until built
        run("iazip");
        String hash = manager().debugger.getHashHex();
        assertEquals(hash, sha1(get(url)));
        assertTrue(logged("[Pack] Resourcepack URL (self-host): " + url));

        CraftPlayerBase alex = join("alex");
        // delay-ticks is 2, so nothing is sent after one tick and the request appears after the
        // second.
        tick(1);
        assertTrue(alex.getResourcePackRequests().isEmpty());
        tick(1);
        CraftPlayerBase.PackRequest request = alex.getResourcePackRequests().get(0);
        // The URL carries the hash after #, and the request also carries the hash as its own
        // field.
        assertEquals(url + "#" + hash, request.url());
        assertEquals(hash, request.hash());
        assertEquals(PackStatus.SERVER_SENT, manager().getStatus(alex));
        assertTrue(sendEvents.get(0).isOwnPack());
    }

    @Test
    void aRestartSendsTheBuiltPackWithItsHash() throws Exception
    {
        start("self-host");
        run("iazip");
        server.shutdown();

        start("self-host");
        // The built zip stays in the data folder, so the restarted server sends it without another
        // iazip, with the hash of that file.
        String hash = sha1(Files.readAllBytes(zip().toPath()));
        CraftPlayerBase alex = join("alex");
        tick(2);
        CraftPlayerBase.PackRequest request = alex.getResourcePackRequests().get(0);
        assertEquals("http://127.0.0.1:" + port + "/generated.zip#" + hash, request.url());
        assertEquals(hash, request.hash());
    }

    @Test
    void externalHostChecksTheUrl() throws Exception
    {
        // The bytes need not form a real zip; the host checks the content type and hashes the
        // body.
        byte[] pack = "PK-not-really-a-zip".getBytes(StandardCharsets.UTF_8);
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = path.equals("/pack.zip") ? pack : "<html></html>".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", path.equals("/pack.zip") ? "application/zip" : "text/html");
            // The Last-Modified header lets the second start skip hashing, as the log line checked
            // below shows.
            if (path.equals("/pack.zip"))
                ex.getResponseHeaders().set("Last-Modified", "Tue, 01 Dec 2026 10:00:00 GMT");
            // /missing.zip answers 404 and every other path but /pack.zip answers 200 with HTML.
            ex.sendResponseHeaders(path.equals("/missing.zip") ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        web.start();
        String base = "127.0.0.1:" + web.getAddress().getPort();
        try
        {
            externalUrl = base + "/pack.zip";
            start("external-host");
            assertTrue(logged("[Pack] Checking resourcepack url: http://" + base + "/pack.zip"));
            assertTrue(logged("[Pack] URL is valid (external). URL: http://" + base + "/pack.zip"));
            assertEquals(sha1(pack), manager().host.hash);
            server.shutdown();
            start("external-host");
            assertTrue(logged("[Pack] URL should be valid. Remote file didn't change. Skipped hash calculation."));
            assertEquals(sha1(pack), manager().host.hash);

            // Changes made through Main.config take effect on the next iazip, which checks the URL
            // again.
            Main.config.set("resource-pack.hosting.external-host.url", base + "/page.html");
            run("iazip");
            assertTrue(logged("[Pack] URL is not a zip file (external). Type: text/html"));
            Main.config.set("resource-pack.hosting.external-host.url", base + "/missing.zip");
            run("iazip");
            assertTrue(logged("[Pack] No resourcepack found in this URL."));
            Main.config.set("resource-pack.hosting.external-host.url", base + "/pack.zip"); // the right file again
            run("iazip");
            assertFalse(manager().host.invalidUrl);
            Main.config.set("resource-pack.hosting.external-host.url", "");
            run("iazip");
            assertTrue(logged("[Pack] No URL set."));
        }
        finally
        {
            web.stop(0);
        }
    }

    @Test
    void lobfileUploadsOnceTheConsoleAcceptsThePrivacyPolicy() throws Exception
    {
        // The service expects key1, matching the api-key that start writes for lobfile.
        uploads = new UploadService(0, "key1");
        start("lobfile");
        CraftPlayerBase alex = join("alex");
        run("iazip");
        assertTrue(logged("You have to accept the privacy policy!"));
        // Until the policy is accepted the build stays pending, and no zip is written.
        assertTrue(PackGenerator.pending);
        assertFalse(zip().exists());

        run("acceptprivacy extra");
        // acceptprivacy with an extra argument is not recognised.
        assertTrue(logged("Unknown command"));
        run("acceptprivacy");
        assertTrue(logged("You accepted the privacy policy!"));
        // The acceptance and the uploaded URL are stored in a cache yml in the data folder.
        YamlConfiguration cache = YamlConfiguration.loadConfiguration(new File(data, "storage/cache/various/lobfile.yml"));
        String packUrl = cache.getString("pack_url");
        assertTrue(cache.getBoolean("accepted-privacy"));
        assertTrue(packUrl.startsWith("http://127.0.0.1:" + uploads.getPort() + "/f/"), packUrl);
        assertTrue(logged("[Pack] Resourcepack URL is valid (lobfile)"));
        // The uploaded bytes match the zip, and alex, who joined before the upload, is sent the
        // new URL.
        assertArrayEquals(Files.readAllBytes(zip().toPath()), get(packUrl));
        assertTrue(alex.getResourcePackRequests().get(0).url().startsWith(packUrl + "#"));

        // a failed upload keeps the stored URL
        int uploadPort = uploads.getPort();
        uploads.stop();
        uploads = null;
        run("iazip");
        assertTrue(logged("[Pack] Upload to lobfile failed"));
        assertEquals(packUrl, YamlConfiguration.loadConfiguration(new File(data, "storage/cache/various/lobfile.yml")).getString("pack_url"));
        assertTrue(manager().host.invalidUrl);
        // the service is back: the next upload is valid again
        uploads = new UploadService(uploadPort, "key1");
        run("iazip");
        assertFalse(manager().host.invalidUrl);
    }

    @Test
    void catboxUploadsOnlyAfterThePlayerAccepts() throws Exception
    {
        // No key is required, since start writes no api-key for catbox.
        uploads = new UploadService(0, null);
        start("catbox");
        CraftPlayerBase alex = join("alex");
        File cacheFile = new File(data, "storage/cache/various/catbox.yml");
        run("as alex /iazip");
        // A non-op player who runs iazip is shown a book, and the upload waits for an answer.
        assertNotNull(alex.getOpenedBook());
        run("as alex /acceptprivacy"); // only an operator answers for the server
        assertFalse(YamlConfiguration.loadConfiguration(cacheFile).getBoolean("accepted-privacy"));
        assertTrue(told(alex, "Unknown command"));
        // Once alex is op, declining is accepted: it is stored as false and no URL is saved.
        run("op alex");
        run("as alex /declineprivacy");
        assertTrue(told(alex, "You declined the privacy policy!"));
        assertFalse(YamlConfiguration.loadConfiguration(cacheFile).getBoolean("accepted-privacy", true));
        assertNull(YamlConfiguration.loadConfiguration(cacheFile).getString("pack_url"));

        // Building again and accepting this time uploads the pack and sends it to alex.
        run("as alex /iazip");
        run("as alex /acceptprivacy");
        assertTrue(told(alex, "[Pack] Uploaded to catbox: "));
        String packUrl = YamlConfiguration.loadConfiguration(cacheFile).getString("pack_url");
        assertTrue(packUrl.startsWith("http://127.0.0.1:" + uploads.getPort() + "/f/"), packUrl);
        assertTrue(logged("[Pack] Resourcepack URL is valid (catbox)"));
        assertTrue(alex.getResourcePackRequests().get(0).url().startsWith(packUrl + "#"));
    }

    @Test
    void aFileTakesThePlaceOfTheBundledEntryOfItsPath() throws Exception
    {
        start("self-host");
        write("own.mcmeta", "own");
        // The path mapping adds a bundled template as pack.mcmeta, and the file added for the same
        // target replaces it in the compressed zip.
        ResourcePackBuilder builder = new ResourcePackBuilder(zip().getPath(), new HashSet<>(), false, false);
        builder.addPathMapping("templates/pack.mcmeta", "pack.mcmeta");
        assertTrue(builder.addFile(new File(data, "own.mcmeta"), "pack.mcmeta", false));
        assertTrue(builder.compress(null));
        try (ZipFile zip = new ZipFile(zip()))
        {
            assertEquals("own", new String(zip.getInputStream(zip.getEntry("pack.mcmeta")).readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    void joinWaitsForThePackAndOpsWithoutUrlGetTheGuide() throws Exception
    {
        start("self-host");
        CraftPlayerBase alex = join("alex");
        // A player who joins before any build is told to wait, then gets exactly one request after
        // iazip and ten ticks.
        assertTrue(told(alex, "The resource pack is not ready yet"));
        run("iazip");
        tick(10);
        assertEquals(1, alex.getResourcePackRequests().size());
        server.shutdown();

        // externalUrl is still empty, so there is no URL: the op is shown the setup guide and no
        // pack is sent.
        start("external-host");
        CraftPlayerBase op = join("op_bob");
        tick(20);
        assertTrue(told(op, "Before using the plugin you have to finish installation"));
        assertTrue(logged("[Pack] No URL set. Please follow the hosting tutorial"));
        assertTrue(op.getResourcePackRequests().isEmpty());
    }

    @Test
    void statusFollowsThePlayersAnswersAndKicksWhenConfigured() throws Exception
    {
        // Both kick options are on; bob gets the bypass permission, so neither his decline nor his
        // failure kicks him.
        start("self-host", "kick-player-on-decline: true", "kick-player-on-fail: true");
        List<String> changed = new CopyOnWriteArrayList<>();
        manager().eventRegistry.addStatusCallback(p -> changed.add(p.getName()));
        CraftPlayerBase alex = join("alex"), bob = join("bob"), carl = join("carl"), dave = join("dave");
        bob.addPermission("ia.resourcepack.bypasskick");

        // ACCEPTED only moves the status to downloading and fires no callback; SUCCESSFULLY_LOADED
        // moves it to installed and fires the callback once.
        run("packstatus alex ACCEPTED");
        assertEquals(PackStatus.PLAYER_DOWNLOADING, manager().getStatus(alex));
        assertTrue(changed.isEmpty());
        run("packstatus alex SUCCESSFULLY_LOADED");
        assertEquals(PackStatus.INSTALLED, manager().getStatus(alex));
        assertEquals(List.of("alex"), changed);

        run("packstatus bob DECLINED");
        assertEquals(PackStatus.DECLINED, manager().getStatus(bob));
        run("packstatus bob FAILED_DOWNLOAD");
        assertEquals(PackStatus.FAILED_DOWNLOAD, manager().getStatus(bob));
        assertNull(bob.getKickMessage());
        run("packstatus carl DECLINED");
        assertEquals("\u00a7cYou must accept the resource pack to play here.", carl.getKickMessage());
        run("packstatus dave FAILED_DOWNLOAD");
        assertEquals("\u00a7cCould not load the resource pack.", dave.getKickMessage());

        // Quitting resets the status to NONE, and iareload forces the statuses of online players
        // to installed.
        run("quit bob");
        assertEquals(PackStatus.NONE, manager().getStatus(bob));
        CraftPlayerBase erin = join("erin");
        run("iareload");
        assertTrue(logged("forcefully setting player resourcepack status to installed"));
        assertEquals(PackStatus.INSTALLED, manager().getStatus(erin));
    }

    @Test
    void otherPluginsPacksAreCancelledOrLetThroughInLegacyMode() throws Exception
    {
        start("self-host");
        CraftPlayerBase alex = join("alex");
        // By default another plug-in's pack is withheld and logged with its URL, and the send
        // event reports it as not the plug-in's own pack.
        alex.setResourcePack("http://other.example/pack.zip");
        server.awaitAsync();
        assertTrue(alex.getResourcePackRequests().isEmpty());
        assertTrue(logged("Another plugin is trying to load a resourcepack."));
        assertTrue(logged("http://other.example/pack.zip"));
        assertFalse(sendEvents.get(0).isOwnPack());
        server.shutdown();

        // In legacy mode both requests go through, and the warning is logged only once.
        start("self-host", "legacy-pack-mode: true");
        CraftPlayerBase bob = join("bob");
        bob.setResourcePack("http://other.example/a.zip");
        bob.setResourcePack("http://other.example/b.zip");
        server.awaitAsync();
        assertEquals(2, bob.getResourcePackRequests().size());
        assertEquals(1, server.getConsoleLines().stream().filter(l -> l.contains("This warning message will be sent only once.")).count());
    }

    @Test
    void noHostLegacyAndUnknownHostsWarnRefuseOrGuide() throws Exception
    {
        // With no-host the pack is built but not sent; players are warned when the build finishes,
        // not when they join.
        start("no-host");
        CraftPlayerBase alex = join("alex");
        assertTrue(alex.getReceivedMessages().isEmpty());
        run("iazip");
        assertTrue(zip().isFile());
        assertTrue(told(alex, "Warning: you selected \u00a7eno-host"));
        server.shutdown();

        start("auto-external-host");
        assertTrue(logged("ERROR: auto-external-host won't work anymore"));
        // The old zip is deleted first, so its absence afterwards shows that auto-external-host
        // refuses to build.
        Files.delete(zip().toPath());
        run("iazip");
        assertFalse(zip().exists());
        server.shutdown();

        // With no host enabled, the player is shown the setup guide once the pack is ready and
        // gets no pack.
        start(null);
        CraftPlayerBase bob = join("bob");
        run("iazip");
        tick(5); // the join task sees the pack ready, then applies it after delay-ticks
        tick(5);
        assertTrue(told(bob, "Before using the plugin you have to finish installation"));
        assertTrue(bob.getResourcePackRequests().isEmpty());
    }
}
