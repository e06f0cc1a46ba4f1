// Stand-in for the server's recipe manager: one insertion-ordered map of recipes per kind.
package net.minecraft.world.item.crafting;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.MinecraftKey;

public class CraftingManager {
    public Map<Recipes<?>, Object2ObjectLinkedOpenHashMap<MinecraftKey, IRecipe<?>>> c = new LinkedHashMap<>();

    /**
     * Only crafting and smelting maps exist here; the server keeps one per recipe kind.
     */
    public CraftingManager() {
        c.put(Recipes.a, new Object2ObjectLinkedOpenHashMap<>());
        c.put(Recipes.b, new Object2ObjectLinkedOpenHashMap<>());
    }

    /** Recipe by id, in any kind. */
    public Optional<? extends IRecipe<?>> a(MinecraftKey key) {
        for (Object2ObjectLinkedOpenHashMap<MinecraftKey, IRecipe<?>> map : c.values()) {
            if (map.containsKey(key))
                return Optional.of(map.get(key));
        }
        return Optional.empty();
    }

    public boolean removeRecipe(MinecraftKey key) {
        boolean removed = false;
        for (Object2ObjectLinkedOpenHashMap<MinecraftKey, IRecipe<?>> map : c.values())
            removed |= map.remove(key) != null;
        return removed;
    }

    /** The cached recipe check a furnace keeps. */
    public interface a {
    }

    /** Remembers the id of the last recipe the check found. */
    public static class CachedCheck implements a {
        public MinecraftKey lastRecipe;
    }
}
