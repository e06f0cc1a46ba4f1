// Stand-in for the server's player inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class PlayerInventory {
    /**
     * All 41 slots sit in this one list; the server's list holds only 36.
     */
    public final List<ItemStack> items = new ArrayList<>();

    public PlayerInventory() {
        for (int i = 0; i < 41; i++)
            items.add(new ItemStack(Items.a, 0));
    }

    public List<ItemStack> getContents() {
        return items;
    }
}
