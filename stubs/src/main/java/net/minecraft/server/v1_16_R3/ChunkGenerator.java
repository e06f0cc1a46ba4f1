// Stands in for the 1.16 server's terrain generator (net.minecraft.server.v1_16_R3.ChunkGenerator), handed to
// features; the stand-in world is not generated, so it carries nothing.
package net.minecraft.server.v1_16_R3;

public class ChunkGenerator {
}
