// Stand-in for the client's request to fill the crafting grid with a recipe.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.MinecraftKey;

public class PacketPlayInAutoRecipe {
    private int containerId;
    private MinecraftKey recipe;
    private boolean shiftDown;

    public PacketPlayInAutoRecipe() {
    }

    public PacketPlayInAutoRecipe(int containerId, MinecraftKey recipe, boolean shiftDown) {
        this.containerId = containerId;
        this.recipe = recipe;
        this.shiftDown = shiftDown;
    }

    public int b() {
        return containerId;
    }

    public MinecraftKey c() {
        return recipe;
    }
}
