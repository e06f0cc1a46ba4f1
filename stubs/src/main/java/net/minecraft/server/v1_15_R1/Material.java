// Stand-in for the 1.15 server's block material kinds.
package net.minecraft.server.v1_15_R1;

public enum Material {
    AIR, WATER, LAVA, PLANT, REPLACEABLE_PLANT, REPLACEABLE_WATER_PLANT, LEAVES, WOOD, EARTH, GRASS, STONE
}
