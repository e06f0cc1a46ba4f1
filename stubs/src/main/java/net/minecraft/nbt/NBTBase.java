// Stand-in for the server's NBT tag base type.
package net.minecraft.nbt;

public abstract class NBTBase {
}
