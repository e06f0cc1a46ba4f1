// Stand-in for CraftBukkit's furnace state of v1_19_R1, with its block entity.
package org.bukkit.craftbukkit.v1_19_R1.block;

import net.minecraft.world.level.block.entity.TileEntityFurnace;

import org.bukkit.block.Block;
import org.bukkit.block.Furnace;

public class CraftFurnace extends Furnace {
    private final TileEntityFurnace tileEntity = new TileEntityFurnace();

    public CraftFurnace(Block block) {
        super(block);
    }

    public TileEntityFurnace getTileEntity() {
        return tileEntity;
    }
}
