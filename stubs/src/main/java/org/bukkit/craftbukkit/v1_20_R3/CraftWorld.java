// Stand-in for CraftBukkit's CraftWorld of v1_20_R3, with its server-internal world.
package org.bukkit.craftbukkit.v1_20_R3;

import net.minecraft.server.level.WorldServer;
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
