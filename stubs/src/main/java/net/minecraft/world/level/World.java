// Stand-in for the server's level, over a Bukkit world.
package net.minecraft.world.level;

public class World {
    protected final org.bukkit.World bukkitWorld;

    public World(org.bukkit.World bukkitWorld) {
        this.bukkitWorld = bukkitWorld;
    }
}
