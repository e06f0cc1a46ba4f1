// Stand-in for the maker's NBT library version enum: ids ascending, read from the server's version setting.
package dev.lone.LoneLibs.nbt.nbtapi.utils;

import lonelibs.dev.lone.fastnbt.nms.Version;

public enum MinecraftVersion {
    MC1_15_R1(1151), MC1_16_R1(1161), MC1_16_R2(1162), MC1_16_R3(1163), MC1_17_R1(1171), MC1_18_R2(1182),
    MC1_19_R1(1191), MC1_19_R2(1192), MC1_19_R3(1193), MC1_20_R1(1201), MC1_20_R2(1202), MC1_20_R3(1203);

    private final int versionId;

    MinecraftVersion(int versionId) {
        this.versionId = versionId;
    }

    public static MinecraftVersion getVersion() {
        return valueOf("MC" + Version.get().name().substring(1));
    }

    public int getVersionId() {
        return versionId;
    }
}
