// Stand-in for the server's shaped crafting recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.network.PacketDataSerializer;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipes implements IRecipe<Object> {
    public static final RecipeSerializer<ShapedRecipes> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public void a(PacketDataSerializer out, ShapedRecipes recipe) {
            // Sizes go as fixed ints with a counted ingredient list; the server writes VarInt
            // sizes, takes the count from width times height, and adds the group.
            out.writeInt(recipe.width);
            out.writeInt(recipe.height);
            RecipeItemStack.writeAll(out, recipe.ingredients);
            recipe.result.write(out);
        }

        @Override
        public ShapedRecipes a(MinecraftKey id, PacketDataSerializer in) {
            int width = in.readInt();
            int height = in.readInt();
            return new ShapedRecipes(id, width, height, RecipeItemStack.readAll(in), ItemStack.read(in));
        }
    };

    public final MinecraftKey id;
    public final int width;
    public final int height;
    public final List<RecipeItemStack> ingredients;
    public final ItemStack result;

    public ShapedRecipes(MinecraftKey id, int width, int height, List<RecipeItemStack> ingredients, ItemStack result) {
        this.id = id;
        this.width = width;
        this.height = height;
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
