// Stand-in for org.bukkit.UnsafeValues: item data edits by text.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface UnsafeValues {
    ItemStack modifyItemStack(ItemStack stack, String arguments);
}
