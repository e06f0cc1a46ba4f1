// Stand-in for the server's ghost-recipe answer to an auto-recipe request.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.MinecraftKey;

public class PacketPlayOutAutoRecipe {
    private int containerId;
    private MinecraftKey recipe;

    public PacketPlayOutAutoRecipe() {
    }

    public PacketPlayOutAutoRecipe(int containerId, MinecraftKey recipe) {
        this.containerId = containerId;
        this.recipe = recipe;
    }
}
