// Stand-in for the server's furnace block entity, with its cached recipe check.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.item.crafting.CraftingManager;

public class TileEntityFurnace {
    public final CraftingManager.a quickCheck = new CraftingManager.CachedCheck();
}
