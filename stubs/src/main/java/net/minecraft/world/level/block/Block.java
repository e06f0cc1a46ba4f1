// Stand-in for the server's block type, one per Bukkit material.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.state.IBlockData;

import org.bukkit.Material;

public class Block {
    private static final Map<Material, Block> BLOCKS = new ConcurrentHashMap<>();

    private final Material material;
    private final IBlockData defaultState = new IBlockData(this);

    private Block(Material material) {
        this.material = material;
    }

    public static Block of(Material material) {
        return BLOCKS.computeIfAbsent(material, Block::new);
    }

    public Material getMaterial() {
        return material;
    }

    /** The default state (1.20.2 name). */
    public IBlockData n() {
        return defaultState;
    }

    /** The default state (1.20.3 name). */
    public IBlockData o() {
        return defaultState;
    }
}
