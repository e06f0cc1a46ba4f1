// Stand-in for CraftBukkit's CraftArmorStand.
package org.bukkit.craftbukkit.entity;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public class CraftArmorStandBase extends CraftLivingEntityBase implements ArmorStand {
    public CraftArmorStandBase(EntityType type, Location location) {
        super(type, location);
    }
}
