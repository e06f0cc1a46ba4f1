// Stand-in for the maker's library map keyed by primitive ints.
package dev.lone.LoneLibs.data;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

public class HashMapPrimitive<V> extends Int2ObjectOpenHashMap<V> {
}
