// Stand-in for the server's merchant window slots: two inputs and the result.
package net.minecraft.world.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class InventoryMerchant {
    public final ItemStack[] items = new ItemStack[3];

    public InventoryMerchant() {
        Arrays.setAll(items, i -> new ItemStack(Items.a, 0));
    }

    /** Slot content. */
    public ItemStack a(int slot) {
        return items[slot];
    }
}
