// Stand-in for the server's packet that lists every recipe.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.crafting.IRecipe;

public class PacketPlayOutRecipeUpdate {
    private List<IRecipe<?>> recipes;

    public PacketPlayOutRecipeUpdate() {
    }

    public PacketPlayOutRecipeUpdate(Collection<IRecipe<?>> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }

    public List<IRecipe<?>> b() {
        return recipes;
    }
}
