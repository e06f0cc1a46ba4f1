package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.syncher.DataWatcher;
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
    void setsTheSizeAndLeavesTheOtherDataAlone(@TempDir Path dir) throws Exception {
        CraftServer server = TestServer.start(dir, version());
        try {
            Player player = server.join("P");
            World world = server.getWorlds().get(0);
            Slime slime = (Slime) world.spawnEntity(new Location(world, 0, 64, 0), EntityType.SLIME);
            assertEquals("org.bukkit.craftbukkit." + version() + ".entity.CraftSlime", slime.getClass().getName());
            DataWatcher data = ((EntitySlime) slime.getClass().getMethod("getHandle").invoke(slime)).getDataWatcher();
            assertTrue(data.c().isEmpty());

            SlimeSizeDispatcher.setSize(slime, 4);

            assertEquals(4, slime.getSize());
            List<DataWatcher.Item<?>> changed = data.c();
            assertEquals(1, changed.size());
            assertEquals(4, changed.get(0).value());
            assertFalse(String.join("\n", server.getConsoleLines()).contains("Error getting SIZE field"));
            // the proxy hands on the implementation's own exception
            assertThrows(ClassCastException.class, () -> SlimeSizeDispatcher.setSize(player, 2));
        } finally {
            server.shutdown();
        }
    }
}
