// Stand-in for the server's shapeless crafting recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipes implements IRecipe<Object> {
    public static final RecipeSerializer<ShapelessRecipes> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public void a(PacketDataSerializer out, ShapelessRecipes recipe) {
            // The count goes as a fixed int and no group is written; the server writes the group
            // and a VarInt count.
            RecipeItemStack.writeAll(out, recipe.ingredients);
            recipe.result.write(out);
        }

        @Override
        public ShapelessRecipes a(MinecraftKey id, PacketDataSerializer in) {
            return new ShapelessRecipes(id, RecipeItemStack.readAll(in), ItemStack.read(in));
        }
    };

    public final MinecraftKey id;
    public final List<RecipeItemStack> ingredients;
    public final ItemStack result;

    public ShapelessRecipes(MinecraftKey id, List<RecipeItemStack> ingredients, ItemStack result) {
        this.id = id;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public MinecraftKey f() {
        return id;
    }

    @Override
    public RecipeSerializer<?> T_() {
        return SERIALIZER;
    }

    @Override
    public List<RecipeItemStack> a() {
        return ingredients;
    }
}
