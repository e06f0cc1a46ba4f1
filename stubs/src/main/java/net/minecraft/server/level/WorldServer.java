// Stand-in for the server's loaded world, over a Bukkit world.
package net.minecraft.server.level;

import net.minecraft.world.level.World;

public class WorldServer extends World {
    public WorldServer(org.bukkit.World bukkitWorld) {
        super(bukkitWorld);
    }
}
