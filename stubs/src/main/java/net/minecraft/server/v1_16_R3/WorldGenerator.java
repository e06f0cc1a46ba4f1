// Stand-in for the 1.16 server's feature generators: a plain tree or huge mushroom of the configuration's blocks.
package net.minecraft.server.v1_16_R3;

import java.util.Random;

/**
 * Ignores the chunk generator, water depth, surface type and keep-height flag, grows only on a
 * grass block and overwrites what stands in its way; the server's trees also grow on dirt and fail
 * when blocked.
 */
public class WorldGenerator {
    public static final WorldGenerator TREE = new WorldGenerator();
    public static final WorldGenerator HUGE_RED_MUSHROOM = new WorldGenerator();
    public static final WorldGenerator HUGE_BROWN_MUSHROOM = new WorldGenerator();
    public static final WorldGenerator HUGE_FUNGUS = new WorldGenerator();

    /** Grows on grass only: leaves around the top, then the trunk. */
    public boolean generate(WorldServer world, ChunkGenerator generator, Random random, BlockPosition pos,
                            WorldGenFeatureConfiguration configuration) {
        if (configuration instanceof WorldGenFeatureMushroomConfiguration mushroom)
            return mushroom(world, random, pos, mushroom);
        WorldGenFeatureTreeConfiguration tree = (WorldGenFeatureTreeConfiguration) configuration;
        int x = pos.getX(), z = pos.getZ(), width = tree.width;
        if (world.getType(new BlockPosition(x, pos.getY() - 1, z)).getBlock() != Blocks.GRASS_BLOCK)
            return false;
        int top = pos.getY() + tree.height + random.nextInt(3);
        for (int y = Math.max(top - 2, pos.getY() + 1); y <= top + 1; y++) {
            int r = y < top ? 2 : 1;
            for (int dx = -r; dx < r + width; dx++)
                for (int dz = -r; dz < r + width; dz++)
                    world.setTypeAndData(new BlockPosition(x + dx, y, z + dz), tree.leaves.getBlockData());
        }
        for (int y = pos.getY(); y < top; y++)
            for (int dx = 0; dx < width; dx++)
                for (int dz = 0; dz < width; dz++)
                    world.setTypeAndData(new BlockPosition(x + dx, y, z + dz), tree.trunk.getBlockData());
        return true;
    }

    /** Grows on grass only: a flat cap on top, then the stem. */
    private boolean mushroom(WorldServer world, Random random, BlockPosition pos,
                             WorldGenFeatureMushroomConfiguration mushroom) {
        int x = pos.getX(), z = pos.getZ();
        if (world.getType(new BlockPosition(x, pos.getY() - 1, z)).getBlock() != Blocks.GRASS_BLOCK)
            return false;
        int top = pos.getY() + 4 + random.nextInt(3);
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++)
                world.setTypeAndData(new BlockPosition(x + dx, top, z + dz), mushroom.cap.getBlockData());
        for (int y = pos.getY(); y < top; y++)
            world.setTypeAndData(new BlockPosition(x, y, z), mushroom.stem.getBlockData());
        return true;
    }
}
