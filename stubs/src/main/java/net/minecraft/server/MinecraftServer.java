// Stand-in for the running server's internals: holds the recipe manager.
package net.minecraft.server;

import net.minecraft.world.item.crafting.CraftingManager;

public class MinecraftServer {
    private static final MinecraftServer SERVER = new MinecraftServer();

    public final CraftingManager craftingManager = new CraftingManager();

    public static MinecraftServer getServer() {
        return SERVER;
    }

    /** Recipe manager. */
    public CraftingManager aE() {
        return craftingManager;
    }
}
