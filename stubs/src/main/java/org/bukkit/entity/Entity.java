// Stand-in for org.bukkit.entity.Entity: an entity in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Unlike Bukkit's Entity, it neither extends CommandSender nor declares most entity methods.
 */
public interface Entity {
    PersistentDataContainer getPersistentDataContainer();

    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    String getName();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean isValid();

    boolean isDead();

    void remove();

    boolean isOnGround();

    List<Entity> getPassengers();

    boolean removePassenger(Entity passenger);

    Entity getVehicle();

    void setGlowing(boolean flag);

    void setGravity(boolean gravity);

    void setPersistent(boolean persistent);
}
