// Stand-in for org.bukkit.block.Furnace: the state of a furnace block (a version's block.CraftFurnace extends it).
package org.bukkit.block;

public class Furnace extends BlockState {
    public Furnace(Block block) {
        super(block);
    }
}
