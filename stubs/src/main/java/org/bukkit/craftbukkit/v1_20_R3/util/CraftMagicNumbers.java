// Stand-in for CraftBukkit's CraftMagicNumbers of v1_20_R3: the block of a material.
package org.bukkit.craftbukkit.v1_20_R3.util;

import net.minecraft.world.level.block.Block;
import org.bukkit.Material;
import org.bukkit.craftbukkit.util.CraftMagicNumbersBase;

public class CraftMagicNumbers extends CraftMagicNumbersBase {
    public static Block getBlock(Material material) {
        return Block.of(material);
    }
}
