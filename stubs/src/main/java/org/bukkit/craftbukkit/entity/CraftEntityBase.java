// Stand-in for CraftBukkit's CraftEntity: an entity's state held in fields; ids come from one counter.
package org.bukkit.craftbukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.CraftWorldBase;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

public class CraftEntityBase implements Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final int id = nextEntityId();
    private final UUID uuid;
    private final EntityType type;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    protected Location location;
    private boolean dead;
    private boolean onGround;
    private boolean glowing;
    private boolean gravity = true;
    private boolean persistent = true;
    private String customName;

    public CraftEntityBase(EntityType type, Location location) {
        this(type, location, UUID.randomUUID());
    }

    protected CraftEntityBase(EntityType type, Location location, UUID uuid) {
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
    }

    // The next entity id; server-internal stand-ins take theirs here too.
    public static int nextEntityId() {
        return ENTITY_COUNTER.incrementAndGet();
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public String getName() {
        return customName != null ? customName : type.getName();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target) {
        if (dead || !passengers.isEmpty()) {
            return false;
        }
        World from = location.getWorld();
        // A rider keeps its vehicle here, whereas CraftBukkit dismounts a riding entity before
        // teleporting it.
        location = target.clone();
        if (from != target.getWorld()) {
            ((CraftWorldBase) from).removeEntity(this);
            ((CraftWorldBase) target.getWorld()).addEntity(this);
        }
        return true;
    }

    @Override
    public boolean isValid() {
        return !dead && getWorld().getEntities().contains(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public void remove() {
        dead = true;
        if (vehicle != null) {
            vehicle.removePassenger(this);
        }
        for (Entity p : getPassengers()) {
            removePassenger(p);
        }
        ((CraftWorldBase) getWorld()).removeEntity(this);
    }

    @Override
    public boolean isOnGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    @Override
    public synchronized List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public synchronized boolean removePassenger(Entity passenger) {
        if (passengers.remove(passenger)) {
            ((CraftEntityBase) passenger).vehicle = null;
        }
        return true;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public void setGlowing(boolean flag) {
        glowing = flag;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ",type=" + type + "}";
    }
}
