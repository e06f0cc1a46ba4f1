// Stand-in for the server's NBT comparison helper.
package net.minecraft.nbt;

import java.util.Objects;

public final class GameProfileSerializer {
    private GameProfileSerializer() {
    }

    /** True when both are equal; with partial, a compound matches when every entry of expected is in actual. */
    public static boolean a(NBTBase expected, NBTBase actual, boolean partial) {
        if (partial && expected instanceof NBTTagCompound expectedTag && actual instanceof NBTTagCompound actualTag) {
            for (var entry : expectedTag.map.entrySet()) {
                Object other = actualTag.map.get(entry.getKey());
                boolean match = entry.getValue() instanceof NBTTagCompound expectedChild && other instanceof NBTTagCompound actualChild
                        ? a(expectedChild, actualChild, true) : Objects.equals(entry.getValue(), other);
                if (!match)
                    return false;
            }
            return true;
        }
        // A null expected matches only null here; the server's matches anything.
        return Objects.equals(expected, actual);
    }
}
