// Stand-in for CraftBukkit's key conversion of v1_19_R1.
package org.bukkit.craftbukkit.v1_19_R1.util;

import net.minecraft.resources.MinecraftKey;

import org.bukkit.NamespacedKey;

public final class CraftNamespacedKey {
    private CraftNamespacedKey() {
    }

    public static MinecraftKey toMinecraft(NamespacedKey key) {
        return new MinecraftKey(key.getNamespace() + ":" + key.getKey());
    }
}
