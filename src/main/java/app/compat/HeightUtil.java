package app.compat;

import org.bukkit.Chunk;
import org.bukkit.HeightMap;

public class HeightUtil {
    /**
     * Height of the highest block of the column at the absolute block x and z, in the chunk's world.
     */
    public static int getHeight(Chunk chunk, int blockX, int blockZ, HeightMap heightMap) {
        // Takes absolute world coordinates, not 0 to 15 within the chunk; the chunk only picks the
        // world.
        return chunk.getWorld().getHighestBlockYAt(blockX, blockZ, heightMap);
    }
}
