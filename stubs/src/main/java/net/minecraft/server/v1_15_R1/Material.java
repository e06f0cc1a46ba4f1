// Stands in for the 1.15 server's block material kinds (net.minecraft.server.v1_15_R1.Material).
package net.minecraft.server.v1_15_R1;

public enum Material {
    AIR(false), WATER(false), LAVA(false), PLANT(false), REPLACEABLE_PLANT(false), REPLACEABLE_WATER_PLANT(false),
    LEAVES(true), WOOD(true), EARTH(true), GRASS(true), STONE(true);

    final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }
}
