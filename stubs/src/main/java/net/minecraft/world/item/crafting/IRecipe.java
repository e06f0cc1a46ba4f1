// Stand-in for the server's recipe type.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.resources.MinecraftKey;

public interface IRecipe<C> {
    /** Id. */
    MinecraftKey f();

    /** Network serializer. */
    RecipeSerializer<?> T_();

    /** Ingredients. */
    List<RecipeItemStack> a();
}
