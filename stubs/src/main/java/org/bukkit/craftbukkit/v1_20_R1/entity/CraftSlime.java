// Stand-in for CraftBukkit's CraftSlime of v1_20_R1, with its server-internal slime.
package org.bukkit.craftbukkit.v1_20_R1.entity;

import net.minecraft.world.entity.monster.EntitySlime;
import org.bukkit.Location;
import org.bukkit.craftbukkit.entity.CraftSlimeBase;
import org.bukkit.entity.EntityType;

public class CraftSlime extends CraftSlimeBase {
    public CraftSlime(EntityType type, Location location) {
        super(type, location);
    }

    public EntitySlime getHandle() {
        return handle;
    }
}
