// Stand-in for org.bukkit.World: blocks, entities and players of one world.
package org.bukkit;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    int getHighestBlockYAt(int x, int z, HeightMap heightMap);

    Chunk getChunkAt(int x, int z);

    Chunk getChunkAt(Location location);

    int getMinHeight();

    int getViewDistance();

    Location getSpawnLocation();

    List<Player> getPlayers();

    List<Entity> getEntities();

    Entity spawnEntity(Location location, EntityType type);
}
