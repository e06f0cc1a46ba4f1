// Stand-in for org.bukkit.Chunk: a 16x16 column of a world.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();
}
