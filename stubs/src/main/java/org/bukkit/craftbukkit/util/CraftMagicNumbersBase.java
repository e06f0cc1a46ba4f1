// Stand-in for CraftBukkit's CraftMagicNumbers (UnsafeValues): item data text is recorded on the stack.
package org.bukkit.craftbukkit.util;

import org.bukkit.UnsafeValues;
import org.bukkit.inventory.ItemStack;

public class CraftMagicNumbersBase implements UnsafeValues {
    @Override
    public ItemStack modifyItemStack(ItemStack stack, String arguments) {
        // Stored unparsed here; CraftBukkit parses it as NBT.
        stack.setNbtText(arguments);
        return stack;
    }
}
