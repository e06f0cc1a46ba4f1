package app.compat;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * A seat on a MOUNT part: its own packet-only entity, placed a little above the part, that a passenger rides.
 */
public class MountSeat {
    public final RenderPart owner;
    public final TrackedEntity entity;
    public volatile Entity passenger;
    /**
     * The last passenger told to viewers; lets updateState skip repeated mount packets.
     */
    private volatile Entity sentPassenger;
    int seatTicks;

    MountSeat(RenderPart owner) {
        this.owner = owner;
        double[] offset = owner.bone.offset;
        // The seat is raised by seatHeightOffset above the bone, and x and z are unchanged. For
        // example, bone y 1.0 plus 0.5 gives 1.5.
        this.entity = new TrackedEntity(owner.renderer, new double[]{offset[0], offset[1] + CustomEntityManager.seatHeightOffset, offset[2]});
    }

    public EmoteRenderer getRenderer() {
        return this.owner.renderer;
    }

    public boolean isActive() {
        return this.passenger != null;
    }

    public void attachPassenger(LivingEntity entity) {
        this.passenger = entity;
        this.updateState();
    }

    public void removePassenger() {
        this.passenger = null;
        this.updateState();
    }

    /**
     * Tells the viewers who sits on the seat when that changed since the last time.
     */
    public void updateState() {
        Entity current = this.passenger;
        // Compared by identity, so reseating the same entity sends nothing.
        if (current != this.sentPassenger) {
            this.sentPassenger = current;
            this.sendMount();
        }
    }

    public void respawn() {
        this.owner.renderer.spawnForViewers(this.entity);
        // The mount is always resent, because the spawn packet carries no passenger.
        this.sendMount();
    }

    public void tickSeat() {
        ++this.seatTicks;
    }

    public void syncPosition() {
        this.entity.updatePosition();
    }

    private void sendMount() {
        Entity current = this.passenger;
        // With no passenger an empty array goes out, clearing the seat for viewers.
        EntityPackets.getInstance().mount(this.entity.entityId, current == null ? new int[0] : new int[]{current.getEntityId()}, this.owner.renderer.getViewers());
    }
}
