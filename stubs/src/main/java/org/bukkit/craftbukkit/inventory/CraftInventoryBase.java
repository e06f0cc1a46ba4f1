// Stand-in for CraftBukkit's CraftInventory: an array of slots.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class CraftInventoryBase implements Inventory {
    private final ItemStack[] slots;

    public CraftInventoryBase(int size) {
        slots = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }
}
