// Stand-in for the 1.16 server's terrain generator (the stand-in world is not generated).
package net.minecraft.server.v1_16_R3;

public class ChunkGenerator {
}
