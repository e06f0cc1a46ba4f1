// Stand-in for the server's item type; every item registers itself by name.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Item {
    static final Map<String, Item> REGISTRY = new ConcurrentHashMap<>();

    public final String name;
    public final int maxDamage;

    public Item(String name, int maxDamage) {
        this.name = name;
        this.maxDamage = maxDamage;
        REGISTRY.put(name, this);
    }

    public static Item byName(String name) {
        return REGISTRY.getOrDefault(name, Items.a);
    }

    /** Can be damaged. */
    public boolean o() {
        return maxDamage > 0;
    }

    @Override
    public String toString() {
        return name;
    }
}
