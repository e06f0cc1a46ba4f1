// Stand-in for org.bukkit.block.BlockState: a copy of a block's data, written back by update.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockState {
    private final Block block;
    private BlockData data;

    public BlockState(Block block) {
        this(block, block.getBlockData());
    }

    public BlockState(Block block, BlockData data) {
        this.block = block;
        this.data = data.clone();
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return data.getMaterial();
    }

    public BlockData getBlockData() {
        return data.clone();
    }

    public void setBlockData(BlockData data) {
        this.data = data.clone();
    }

    public boolean update(boolean force) {
        if (!force && block.getType() != data.getMaterial()) {
            return false;
        }
        // The data is written without a physics update, whereas Bukkit's update(force) also
        // applies physics.
        block.setBlockData(data);
        return true;
    }
}
