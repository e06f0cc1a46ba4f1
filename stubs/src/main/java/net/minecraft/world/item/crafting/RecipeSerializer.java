// Stand-in for the server's network serializer of one recipe kind.
package net.minecraft.world.item.crafting;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.resources.MinecraftKey;

public interface RecipeSerializer<T extends IRecipe<?>> {
    /** Writes the recipe. */
    void a(PacketDataSerializer out, T recipe);

    /** Reads a new recipe with new item stacks. */
    T a(MinecraftKey id, PacketDataSerializer in);
}
