// Stand-in for org.bukkit.block.data.BlockData: the data of a placed block (its material).
package org.bukkit.block.data;

import org.bukkit.Material;

public class BlockData implements Cloneable {
    /**
     * Only the material is kept, while Bukkit block data also carries properties such as facing.
     */
    private final Material material;

    public BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    @Override
    public BlockData clone() {
        return new BlockData(material);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockData d && d.material == material;
    }

    @Override
    public int hashCode() {
        return material.hashCode();
    }
}
