// Stand-in for the server's smelting recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.item.ItemStack;

public class FurnaceRecipe implements IRecipe<Object> {
    public static final RecipeSerializer<FurnaceRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public void a(PacketDataSerializer out, FurnaceRecipe recipe) {
            recipe.ingredient.write(out);
            recipe.result.write(out);
        }

        @Override
        public FurnaceRecipe a(MinecraftKey id, PacketDataSerializer in) {
            return new FurnaceRecipe(id, RecipeItemStack.read(in), ItemStack.read(in));
        }
    };

    public final MinecraftKey id;
    public final RecipeItemStack ingredient;
    public final ItemStack result;

    public FurnaceRecipe(MinecraftKey id, RecipeItemStack ingredient, ItemStack result) {
        this.id = id;
        this.ingredient = ingredient;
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
        return List.of(ingredient);
    }
}
