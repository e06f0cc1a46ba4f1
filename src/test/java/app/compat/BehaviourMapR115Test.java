/*
 * Checks that, on a 1.15 server, the loader turns ITEM_FRAME furniture into an ARMOR_STAND with a
 * small hitbox and drops the liquid behaviours from the bucket item, logging a message for each.
 * The demo items file is written into a temporary data folder before the test server starts, so
 * the items load during startup.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BehaviourMapR115Test {
    @Test
    void itemFramesAndLiquidsFollowTheVersion(@TempDir Path dir) throws Exception {
        // The file must exist before TestServer.start, because contents are read when the server
        // starts.
        Path file = TestServer.dataFolder(dir).toPath().resolve("contents/demo/configs/items.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, BehaviourMapTest.DEMO);
        CraftServer server = TestServer.start(dir, "v1_15_R1");
        try {
            FurnitureBehaviour stall = (FurnitureBehaviour) BehaviourMapTest.item("demo:stall").behaviourMap.getBehaviour("furniture");
            assertEquals(EntityType.ARMOR_STAND, stall.entityType);
            assertTrue(stall.smallHitbox);
            assertTrue(BehaviourMapTest.item("demo:goo_bucket").behaviourMap.behaviours.isEmpty());
            String log = String.join("\n", server.getConsoleLines());
            // The log texts are matched exactly, spacing and punctuation included, so rewording a
            // message breaks this test.
            assertTrue(log.contains("Entity type 'ITEM_FRAME' is available only on MC 1.16+. Using ARMOR_STAND instead. Item: demo:stall'"));
            assertTrue(log.contains("Cannot add liquid_bucket behaviour  to 'demo:goo_bucket' THIS FEATURE IS ONLY FOR MINECRAFT 1.16.3 AND UP!. File: items.yml"));
            assertTrue(log.contains("Cannot add liquid_analyzer behaviour  to 'demo:goo_bucket' THIS FEATURE IS ONLY FOR MINECRAFT 1.16.3 AND UP!. File " + PathUtil.normalizePath(file.toString())));
        } finally {
            // Runs in finally so a failed assertion does not leave the server running for the next
            // test.
            server.shutdown();
        }
    }
}
