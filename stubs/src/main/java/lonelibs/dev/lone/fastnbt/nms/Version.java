// Stand-in for the maker's server-version enum: oldest first; the running one comes from the server's version setting.
package lonelibs.dev.lone.fastnbt.nms;

import org.bukkit.Bukkit;

public enum Version {
    v1_15_R1, v1_16_R3, v1_17_R1, v1_18_R2, v1_19_R1, v1_19_R2, v1_19_R3, v1_20_R1, v1_20_R2, v1_20_R3;

    public static Version get() {
        return valueOf(((org.bukkit.craftbukkit.CraftServer) Bukkit.getServer()).getMinecraftVersion());
    }

    public static boolean isAtLeast(Version version) {
        return get().ordinal() >= version.ordinal();
    }

    public static boolean isOlderThan(Version version) {
        return get().ordinal() < version.ordinal();
    }
}
