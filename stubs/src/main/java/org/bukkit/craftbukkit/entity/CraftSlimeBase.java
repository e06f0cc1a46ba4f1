// Stand-in for CraftBukkit's CraftSlime (a version's CraftSlime extends it and keeps the size in its handle).
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Slime;

public class CraftSlimeBase extends CraftLivingEntityBase implements Slime {
    private int size = 1;

    public CraftSlimeBase(EntityType type, Location location) {
        super(type, location);
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }
}
