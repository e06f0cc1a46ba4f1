/*
 * Checks the tree generator on one server build, passing a block setter that records each block
 * and its data instead of changing the world. The birch test confirms that logs and leaves went
 * through the setter only, with the world's blocks and captured block states left untouched. It
 * also checks that a spot without prepared ground yields false and nothing recorded. The mushroom
 * test checks that a red mushroom uses its own stem and cap blocks. A subclass reruns both tests
 * on a newer build through version().
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.TreeType;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.CraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TreeGeneratorR115Test {
    String version() {
        return "v1_15_R1";
    }

    @Test
    void growsABirchThroughTheSetterOnly(@TempDir Path dir) throws Exception {
        CraftServer server = TestServer.start(dir, version());
        try {
            World world = server.getWorlds().get(0);
            // Ground under the growing spot. The tree starts one block above, at Y 64.
            world.getBlockAt(0, 63, 0).setType(Material.DIRT);
            Map<Block, BlockData> placed = new LinkedHashMap<>();
            // Records instead of placing and reports every placement as done. The LinkedHashMap
            // keeps one entry per block in placement order, and a later put for the same block
            // overwrites its data.
            BlockDataSetter setter = (block, data) -> {
                placed.put(block, data);
                return true;
            };

            assertTrue(TreeGeneratorHolder.getGenerator().generate(new Location(world, 0, 64, 0), TreeType.BIRCH, setter, false));

            assertEquals(Material.BIRCH_LOG, placed.get(world.getBlockAt(0, 64, 0)).getMaterial());
            assertTrue(placed.values().stream().anyMatch(data -> data.getMaterial() == Material.BIRCH_LEAVES));
            assertTrue(placed.values().stream().allMatch(data -> data.getMaterial().name().startsWith("BIRCH_")));
            // Every recorded block is still air in the world, so the generator placed nothing
            // directly.
            assertTrue(placed.keySet().stream().allMatch(block -> block.getY() >= 64 && block.getType() == Material.AIR));
            assertEquals(Material.DIRT, world.getBlockAt(0, 63, 0).getType());
            Object handle = world.getClass().getMethod("getHandle").invoke(world);
            // The world handle's public capturedBlockStates map is reached by reflection and must
            // be empty after generating.
            assertTrue(((Map<?, ?>) handle.getClass().getField("capturedBlockStates").get(handle)).isEmpty());

            placed.clear();
            // No dirt was set under (20, 63, 20), so generation returns false and nothing gets
            // recorded.
            assertFalse(TreeGeneratorHolder.getGenerator().generate(new Location(world, 20, 64, 20), TreeType.BIRCH, setter, false));
            assertTrue(placed.isEmpty());
        } finally {
            server.shutdown();
        }
    }

    @Test
    void growsARedMushroomThroughItsOwnConfiguration(@TempDir Path dir) {
        CraftServer server = TestServer.start(dir, version());
        try {
            World world = server.getWorlds().get(0);
            world.getBlockAt(0, 63, 0).setType(Material.DIRT);
            Map<Block, BlockData> placed = new LinkedHashMap<>();

            assertTrue(TreeGeneratorHolder.getGenerator().generate(new Location(world, 0, 64, 0), TreeType.RED_MUSHROOM,
                    (block, data) -> placed.put(block, data) == null, false));

            assertEquals(Material.MUSHROOM_STEM, placed.get(world.getBlockAt(0, 64, 0)).getMaterial());
            assertTrue(placed.values().stream().anyMatch(data -> data.getMaterial() == Material.RED_MUSHROOM_BLOCK));
            assertEquals(Material.DIRT, world.getBlockAt(0, 63, 0).getType());
            // The stem's world block stays air, so placement again went only through the setter.
            assertEquals(Material.AIR, world.getBlockAt(0, 64, 0).getType());
        } finally {
            server.shutdown();
        }
    }
}
