/*
 * Boots the test server in a temporary folder and checks the plug-in's start-up. It covers loading
 * from a jar, enabling and disabling, and a user messages file overriding the bundled one key by
 * key. It also checks how the message store turns color tags into JSON and legacy text, how
 * bundled item model templates load, and how reference lists normalize paths. Tests that start a
 * server keep it in a field, so stop() shuts it down after each test.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import dev.lone.itemsadder.Main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.Material;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest
{
    /**
     * JUnit gives each test a fresh empty folder, so data folders and jars never carry over
     * between tests.
     */
    @TempDir
    Path dir;
    CraftServer server;

    @AfterEach
    void stop()
    {
        // Tests that never start a server, or that stop it themselves and clear the field, leave
        // it null and skip the shutdown.
        if (server != null)
            server.shutdown();
    }

    /** The plug-in as the build packs it: target/classes in a jar. */
    private void jarPluginInto(Path plugins) throws IOException
    {
        // The path is relative to the working directory, so the build must have compiled the
        // classes before this runs.
        Path classes = Paths.get("target/classes");
        Files.createDirectories(plugins);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plugins.resolve("plugin.jar").toFile()));
             Stream<Path> files = Files.walk(classes))
        {
            // A for-each over the stream's iterator, unlike Stream.forEach, lets an IOException
            // from readAllBytes reach the caller.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
            {
                // Zip entry names need forward slashes, so Windows separators from relativize are
                // replaced: com\x\A.class becomes com/x/A.class.
                zip.putNextEntry(new ZipEntry(classes.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
    }

    @Test
    void serverLoadsThePluginJarEnablesItAndStopDisablesIt() throws IOException
    {
        jarPluginInto(dir.resolve("plugins"));
        server = TestServer.start(dir);
        // The plug-in writes its config.yml into the data folder while enabling.
        assertTrue(new File(TestServer.dataFolder(dir), "config.yml").isFile());
        Plugin plugin = server.getPluginManager().getPlugin("CustomContent");
        assertTrue(plugin.isEnabled());
        // The plug-in is loaded from plugin.jar by its own class loader, so its class is a
        // different Class object from the Main on the test class path.
        assertInstanceOf(URLClassLoader.class, plugin.getClass().getClassLoader());
        assertNotSame(Main.class, plugin.getClass());
        server.console("stop");
        assertFalse(plugin.isEnabled());
        // The console stop already shut the server down, so the field is cleared to keep stop()
        // from shutting it down twice.
        server = null;
    }

    @Test
    void messagesComeFromTheUserFileOverTheBundledOne() throws IOException
    {
        File data = TestServer.dataFolder(dir);
        data.mkdirs();
        // Only one key is overridden. The second assertion shows that keys missing from the user
        // file still come from the bundled one.
        Files.writeString(new File(data, "messages.yml").toPath(), "resourcepack-error: \"<green>Custom error\"\n");
        server = TestServer.start(dir);
        // The green tag becomes the legacy section-sign code a.
        assertEquals("\u00a7aCustom error", Main.messages.getMessage("resourcepack-error"));
        assertEquals("\u00a7eThe resource pack is not ready yet, please wait.", Main.messages.getMessage("resourcepack-not-ready"));
    }

    @Test
    void messageStoreGivesComponentJsonAndLegacyText()
    {
        MessageStore store = new MessageStore();
        store.putFallback("greet", "<red>Hi");
        store.putFallback("both", "<red>fallback");
        // The primary value set after the fallback for the same key is the one returned.
        store.putPrimary("both", "<blue>primary");
        store.putFallback("white", "<white>x");
        assertEquals("\u00a7cHi", store.getLegacy("greet"));
        assertTrue(store.getJson("greet").contains("\"color\":\"red\""));
        assertEquals("\u00a79primary", store.getLegacy("both"));
        // getLegacy leaves out the white code, but getLegacyWithOptions keeps it when passed true.
        assertEquals("x", store.getLegacy("white"));
        assertEquals("\u00a7fx", store.getLegacyWithOptions("white", true));
        // A string that is not a key is converted as message text itself, and hasMessage shows it
        // was not stored.
        assertEquals("\u00a76z", store.getLegacy("<gold>z"));
        assertFalse(store.hasMessage("<gold>z"));
    }

    @Test
    void bundledTemplatesLoadAndMissingOnesReportAnError()
    {
        server = TestServer.start(dir);
        VanillaItemModel sword = new VanillaItemModel(Material.DIAMOND_SWORD);
        assertFalse(sword.hasError());
        // The bundled template for the diamond sword supplies its model id and first texture key.
        assertEquals("minecraft:item/diamond_sword", sword.getItemModelId());
        assertEquals("layer0", sword.getFirstTextureKey());

        VanillaItemModel missing = new VanillaItemModel(Material.STONE);
        // Stone has no bundled template here, so the model reports an error and has no path.
        assertTrue(missing.hasError());
        assertNull(missing.getPath());
    }

    @Test
    void referencesKeepOrderWithNormalizedPathsAndRefuseHashNames()
    {
        // Backslashes become slashes and the doubled separator collapses, giving a/models/b.json.
        ReferenceList list = new ReferenceList("a\\models\\\\b.json", null);
        list.addReference("textures\\x.png", "x");
        // A leading ./ is removed. The repeated textures/x.png is kept as a third entry that
        // equals the first.
        list.addReference("./textures/y.png", "y");
        list.addReference("textures/x.png", "x");
        assertEquals("a/models/b.json", list.path);
        assertEquals(List.of("textures/x.png", "textures/y.png", "textures/x.png"),
                list.references.stream().map(r -> r.path).toList());
        assertEquals(list.references.get(0), list.references.get(2));
        // A name containing # is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> list.addReference("t/z.png", "z#1"));
    }
}
