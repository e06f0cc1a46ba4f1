// Stand-in for the 1.16 server's chunk source.
package net.minecraft.server.v1_16_R3;

public class ChunkProviderServer {
    private final ChunkGenerator chunkGenerator = new ChunkGenerator();

    public ChunkGenerator getChunkGenerator() {
        return chunkGenerator;
    }
}
