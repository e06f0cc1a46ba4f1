// Stands in for the 1.15 server's terrain generator (net.minecraft.server.v1_15_R1.ChunkGenerator), handed to
// features; the stand-in world is not generated, so it carries nothing.
package net.minecraft.server.v1_15_R1;

public class ChunkGenerator {
}
