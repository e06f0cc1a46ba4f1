// Stand-in for org.bukkit.entity.ArmorStand.
package org.bukkit.entity;

public interface ArmorStand extends LivingEntity {
}
