// Stand-in for org.bukkit.block.Block: a world position whose data lives in the world's block map.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorldBase;

public class Block {
    private final CraftWorldBase world;
    private final int x;
    private final int y;
    private final int z;

    public Block(CraftWorldBase world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return getBlockData().getMaterial();
    }

    public void setType(Material type) {
        setBlockData(type.createBlockData());
    }

    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    public void setBlockData(BlockData data) {
        world.setBlockData(x, y, z, data);
    }

    // A furnace-like block gives the version's block.CraftFurnace (or Furnace); others a plain BlockState.
    public BlockState getState() {
        Material type = getType();
        if (type == Material.FURNACE || type == Material.SMOKER || type == Material.BLAST_FURNACE) {
            return CraftServer.get().createVersioned("block.CraftFurnace", Furnace.class, this);
        }
        // Chests, signs and other blocks that Bukkit gives their own state types also get a plain
        // BlockState here.
        return new BlockState(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + z) * 31 + world.hashCode();
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}";
    }
}
