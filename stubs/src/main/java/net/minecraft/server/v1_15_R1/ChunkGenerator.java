// Stand-in for the 1.15 server's terrain generator (the stand-in world is not generated).
package net.minecraft.server.v1_15_R1;

public class ChunkGenerator {
}
