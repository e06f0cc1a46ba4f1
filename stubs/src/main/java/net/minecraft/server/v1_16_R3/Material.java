// Stand-in for the 1.16 server's block material kinds.
package net.minecraft.server.v1_16_R3;

public enum Material {
    AIR, WATER, LAVA, PLANT, REPLACEABLE_PLANT, REPLACEABLE_WATER_PLANT, LEAVES, WOOD, EARTH, GRASS, STONE
}
