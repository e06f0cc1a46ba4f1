// Stand-in for CraftBukkit's CraftSlime: the size lives in its server-internal slime's data.
package org.bukkit.craftbukkit.entity;

import net.minecraft.world.entity.monster.EntitySlime;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Slime;

public class CraftSlimeBase extends CraftLivingEntityBase implements Slime {
    /**
     * Makes its own slime; CraftBukkit's wraps the slime entity it is given.
     */
    protected final EntitySlime handle = new EntitySlime();

    public CraftSlimeBase(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public int getSize() {
        return handle.getSize();
    }

    @Override
    public void setSize(int size) {
        handle.setSize(size);
    }
}
