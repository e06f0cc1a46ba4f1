// Stand-in for org.bukkit.HeightMap: which blocks count as the top of a column.
package org.bukkit;

public enum HeightMap {
    MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES, OCEAN_FLOOR, WORLD_SURFACE;

    public boolean counts(Material m) {
        if (m.isAir()) {
            return false;
        }
        boolean liquid = m == Material.WATER || m == Material.LAVA;
        return switch (this) {
            case MOTION_BLOCKING_NO_LEAVES -> !m.name().endsWith("_LEAVES");
            case OCEAN_FLOOR -> !liquid;
            default -> true;
        };
    }
}
