// Stand-in for org.bukkit.inventory.Inventory: numbered item slots.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack[] getContents();
}
