/*
 * Declares one callback that sets a block's data and reports success.
 */
package app.compat;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public interface BlockDataSetter {
	boolean setBlockData(Block block, BlockData data);
}
