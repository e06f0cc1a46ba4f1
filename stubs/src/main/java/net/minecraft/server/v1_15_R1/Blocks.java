// Stand-in for the 1.15 server's block list: a block per Bukkit material, with its material kind.
package net.minecraft.server.v1_15_R1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Guesses each material kind from the Bukkit name; unmatched names such as SAND get STONE, unlike
 * the server's own kind per block.
 */
public class Blocks {
    private static final Map<org.bukkit.Material, Block> BY_TYPE = new ConcurrentHashMap<>();

    public static final Block GRASS_BLOCK = of(org.bukkit.Material.GRASS_BLOCK);

    static Block of(org.bukkit.Material type) {
        return BY_TYPE.computeIfAbsent(type, t -> new Block(kindOf(t.name()), t));
    }

    private static Material kindOf(String name) {
        if (name.endsWith("AIR")) return Material.AIR;
        if (name.equals("WATER")) return Material.WATER;
        if (name.equals("LAVA")) return Material.LAVA;
        if (name.endsWith("_LEAVES")) return Material.LEAVES;
        if (name.endsWith("_LOG") || name.endsWith("_WOOD") || name.endsWith("_PLANKS")) return Material.WOOD;
        if (name.endsWith("_SAPLING") || name.endsWith("_TULIP") || name.equals("DANDELION") || name.equals("POPPY"))
            return Material.PLANT;
        if (name.endsWith("SEAGRASS") || name.startsWith("KELP")) return Material.REPLACEABLE_WATER_PLANT;
        if (name.endsWith("GRASS") || name.equals("FERN") || name.startsWith("TALL_")) return Material.REPLACEABLE_PLANT;
        if (name.equals("GRASS_BLOCK") || name.equals("MYCELIUM")) return Material.GRASS;
        if (name.endsWith("DIRT") || name.equals("PODZOL")) return Material.EARTH;
        return Material.STONE;
    }
}
