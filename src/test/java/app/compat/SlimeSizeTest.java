/*
 * Checks that the slime size dispatcher changes a slime's size while another data watcher entry
 * keeps its value. It also checks that a non-slime gets the implementation's own exception back.
 * Before the call, the slime's air supply is set to 100 through reflection, giving an untouched
 * entry to compare against. Subclasses override version() to run on other server builds.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.world.entity.monster.EntitySlime;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Slime;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SlimeSizeTest {
    String version() {
        return "v1_20_R3";
    }

    @Test
    @SuppressWarnings("unchecked")
    void setsTheSizeAndLeavesTheOtherDataAlone(@TempDir Path dir) throws Exception {
        CraftServer server = TestServer.start(dir, version());
        try {
            Player player = server.join("P");
            World world = server.getWorlds().get(0);
            Slime slime = (Slime) world.spawnEntity(new Location(world, 0, 64, 0), EntityType.SLIME);
            // Reaches the server-side entity by reflecting on getHandle, since the test holds only
            // the Bukkit Slime.
            DataWatcher data = ((EntitySlime) slime.getClass().getMethod("getHandle").invoke(slime)).getDataWatcher();
            // The air supply key is a private static field of Entity, so it is read with
            // setAccessible and a null receiver.
            Field air = net.minecraft.world.entity.Entity.class.getDeclaredField("AIR_SUPPLY");
            air.setAccessible(true);
            data.set((DataWatcherObject<Integer>) air.get(null), 100);

            SlimeSizeDispatcher.setSize(slime, 4);

            assertEquals(4, slime.getSize());
            // The values listed by c() must be exactly the air value 100, then the size 4, so only
            // the size entry changed.
            assertEquals(List.of(100, 4), data.c().stream().map(DataWatcher.Item::value).toList());
            // No failure to find the size key may have been logged.
            assertFalse(String.join("\n", server.getConsoleLines()).contains("Error getting SIZE field"));
            // the proxy hands on the implementation's own exception
            assertThrows(ClassCastException.class, () -> SlimeSizeDispatcher.setSize(player, 2));
        } finally {
            server.shutdown();
        }
    }
}
