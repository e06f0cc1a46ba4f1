// Stand-in for the server's namespaced key ("namespace:path", namespace "minecraft" when none is given).
package net.minecraft.resources;

/**
 * Takes any characters, unlike the server's key, which throws on invalid ones.
 */
public class MinecraftKey {
    private final String namespace;
    private final String path;

    public MinecraftKey(String key) {
        int colon = key.indexOf(':');
        namespace = colon < 0 ? "minecraft" : key.substring(0, colon);
        path = key.substring(colon + 1);
    }

    /** Namespace. */
    public String b() {
        return namespace;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MinecraftKey k && namespace.equals(k.namespace) && path.equals(k.path);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
