/*
 * Scans every entity of the player's world once, at construction, and keeps the closest hit for
 * the getters to report.
 */
package app.compat;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Finds the nearest entity in the player's line of sight: within maxDistance along the look direction and within
 * one block of that line.
 */
public class PlayerRayTrace {
    private Entity hitEntity;

    public PlayerRayTrace(Player owner, double maxDistance) {
        Location eye = owner.getEyeLocation();
        Vector direction = eye.getDirection();
        double nearest = maxDistance;
        for (Entity entity : owner.getWorld().getEntities()) {
            Location at = entity.getLocation();
            double dx = at.getX() - eye.getX();
            double dy = at.getY() - eye.getY();
            double dz = at.getZ() - eye.getZ();
            // Distance of the entity's location along the look ray. getDirection gives a unit
            // vector, so this dot product is in blocks; a negative value means behind the eye.
            double along = dx * direction.getX() + dy * direction.getY() + dz * direction.getZ();
            // Compared with nearest, not maxDistance, so each new hit is closer than the last one
            // kept.
            if (entity == owner || along < 0 || along > nearest) {
                continue;
            }
            double offX = dx - direction.getX() * along;
            double offY = dy - direction.getY() * along;
            double offZ = dz - direction.getZ() * along;
            // Squared distance from the ray, compared with 1 so no square root is needed. With the
            // eye at the origin looking along +x, an entity at (5, 0.5, 0) gives along 5 and 0.25,
            // which is a hit.
            if (offX * offX + offY * offY + offZ * offZ <= 1.0) {
                nearest = along;
                this.hitEntity = entity;
            }
        }
    }

    public boolean hasTarget(RayTraceTarget target) {
        return target == RayTraceTarget.ENTITY && this.hitEntity != null;
    }

    public boolean isEntityHit() {
        return this.hitEntity != null;
    }

    public Entity getHitEntity() {
        return this.hitEntity;
    }
}
