/*
 * Tests ConfigFile's getters on small YAML files: the default decides what type a number is read
 * as, enum names match without regard to case, a section read as a list yields its child keys in
 * file order, and empty path segments are skipped.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest
{
    @TempDir
    Path dir;

    /**
     * Each call overwrites the same items.yml, so a test sees only the YAML it passed last.
     */
    private ConfigFile load(String yaml) throws IOException
    {
        File file = dir.resolve("items.yml").toFile();
        Files.writeString(file.toPath(), yaml);
        return new ConfigFile(file);
    }

    @Test
    void numbersTakeTheDefaultsTypeAndOtherKindsGiveTheDefault() throws IOException
    {
        ConfigFile config = load("a:\n  length: 2\n  speed: 1.5\n  flag: true\n  name: x\n");
        assertEquals(2.0f, config.get("a.length", 1.0f));
        // 1.5 read with an int default comes back as 1.
        assertEquals(1, config.get("a.speed", 0));
        assertEquals(2.0d, config.get("a.length", 0.0d));
        assertEquals(true, config.get("a.flag", false));
        // A string value under a numeric default gives back the default, not an error.
        assertEquals(7, config.get("a.name", 7));
        assertEquals(3, config.get("a.missing", 3));
    }

    @Test
    void enumValuesAreMatchedIgnoringCaseAndInvalidOnesReported() throws IOException
    {
        ConfigFile config = load("good: zombie\nbad: dragonfly\n");
        List<String> invalid = new ArrayList<>();
        assertEquals(EntityType.ZOMBIE, config.get("good", EntityType.ARMOR_STAND, invalid::add));
        // A missing key gives the default without calling the callback.
        assertEquals(EntityType.ARMOR_STAND, config.get("none", EntityType.ARMOR_STAND, invalid::add));
        // An invalid name gives null rather than the default, and the raw text is passed to the
        // callback.
        assertNull(config.get("bad", EntityType.ARMOR_STAND, invalid::add));
        assertEquals(List.of("dragonfly"), invalid);
    }

    @Test
    void sectionsReadAsListsGiveTheirKeysInFileOrderAndEmptySegmentsNameTheSameSection() throws IOException
    {
        ConfigFile config = load("fuel:\n  items:\n    coal: {amount: 3}\n    oil: {amount: 1}\nlist: [b, a]\n");
        assertEquals(List.of("coal", "oil"), config.getList("fuel.items"));
        assertEquals(List.of("b", "a"), config.getList("list"));
        // A path that ends at a scalar gives null, not a one-element list.
        assertNull(config.getList("fuel.items.coal.amount"));
        // The doubled dot still reaches coal.amount.
        assertEquals(3, config.getInt("fuel.items..coal.amount"));
        assertTrue(config.isSection("fuel.items.oil"));
        assertNull(config.getStringOrDefault("fuel.missing", null));
    }
}
