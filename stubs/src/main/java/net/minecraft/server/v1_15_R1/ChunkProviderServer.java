// Stand-in for the 1.15 server's chunk source.
package net.minecraft.server.v1_15_R1;

public class ChunkProviderServer {
    private final ChunkGenerator chunkGenerator = new ChunkGenerator();

    public ChunkGenerator getChunkGenerator() {
        return chunkGenerator;
    }
}
