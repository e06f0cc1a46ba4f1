// Stand-in for CraftBukkit's CraftPlayer of v1_19_R3.
package org.bukkit.craftbukkit.v1_19_R3.entity;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayerNms;

public class CraftPlayer extends CraftPlayerNms {
    /**
     * Takes a name; CraftBukkit's constructor takes the server-internal player instead.
     */
    public CraftPlayer(CraftServer server, String name) {
        super(server, name);
    }
}
