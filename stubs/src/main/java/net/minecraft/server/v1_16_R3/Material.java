// Stands in for the 1.16 server's block material kinds (net.minecraft.server.v1_16_R3.Material).
package net.minecraft.server.v1_16_R3;

public enum Material {
    AIR(false), WATER(false), LAVA(false), PLANT(false), REPLACEABLE_PLANT(false), REPLACEABLE_WATER_PLANT(false),
    LEAVES(true), WOOD(true), EARTH(true), GRASS(true), STONE(true);

    final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }
}
