// Stand-in for org.bukkit.NamespacedKey: a namespace:key pair with Minecraft's character rules.
package org.bukkit;

import java.util.Objects;

public final class NamespacedKey {
    public static final String MINECRAFT = "minecraft";
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // This stub skips Bukkit's under-256-character check on namespace:key, and a null part
        // throws NullPointerException, not IllegalArgumentException.
        if (!namespace.matches("[a-z0-9._-]+")) {
            throw new IllegalArgumentException("Invalid namespace. Must be [a-z0-9._-]: " + namespace);
        }
        if (!key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, key);
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
