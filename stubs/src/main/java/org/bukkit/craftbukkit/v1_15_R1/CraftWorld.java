// Stand-in for CraftBukkit's CraftWorld of v1_15_R1, with its server-internal world.
package org.bukkit.craftbukkit.v1_15_R1;

import net.minecraft.server.v1_15_R1.WorldServer;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.CraftWorldBase;

public class CraftWorld extends CraftWorldBase {
    private final WorldServer handle = new WorldServer(this);

    public CraftWorld(CraftServer server, String name) {
        super(server, name);
    }

    public WorldServer getHandle() {
        return handle;
    }
}
