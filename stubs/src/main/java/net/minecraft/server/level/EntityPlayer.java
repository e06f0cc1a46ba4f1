// Stand-in for the server's player entity; carries the inventory accessor names of v1_19_R3 to v1_20_R3.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.world.entity.player.PlayerInventory;
import net.minecraft.world.item.crafting.IRecipe;

public class EntityPlayer {
    public final PlayerInventory inventory = new PlayerInventory();
    public final List<IRecipe<?>> unlockedRecipes = new ArrayList<>();

    /** Inventory (v1_19_R3). */
    public PlayerInventory fJ() {
        return inventory;
    }

    /** Inventory (v1_20_R1). */
    public PlayerInventory fN() {
        return inventory;
    }

    /** Inventory (v1_20_R2). */
    public PlayerInventory fR() {
        return inventory;
    }

    /** Inventory (v1_20_R3). */
    public PlayerInventory fS() {
        return inventory;
    }

    /** Unlocks recipes for the player. */
    public void a(Collection<IRecipe<?>> recipes) {
        // Repeats are kept; the server skips recipes already known.
        unlockedRecipes.addAll(recipes);
    }
}
