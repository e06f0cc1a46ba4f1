package app.compat;

import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A packet-only entity that clients are told about: a part or seat of a renderer (placed at an offset from the
 * renderer's location), or a per-viewer tracker of a shadow entity (player = that viewer).
 */
public class TrackedEntity {
    /**
     * Packet-only ids start far above the ids the server gives its own entities.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1000000);
    /**
     * getAndIncrement is atomic, so ids stay unique when entities are made on several threads.
     */
    public final int entityId = nextId.getAndIncrement();
    /**
     * Always equal to entityId.
     */
    public final int handle = this.entityId;
    public Player player;
    final EmoteRenderer renderer;
    final double[] offset;
    public volatile Location location;
    volatile Location sentLocation;
    public volatile boolean despawned;
    public volatile boolean removed;
    public volatile long expiryTick;
    int motionTicks;
    int syncTicks;

    public TrackedEntity(Player player) {
        // Per-viewer trackers have no renderer and a zero offset, so updatePosition is only for
        // parts and seats.
        this(null, new double[3]);
        this.player = player;
    }

    TrackedEntity(EmoteRenderer renderer, double[] offset) {
        this.renderer = renderer;
        this.offset = offset;
    }

    public boolean isOnline() {
        // Parts and seats have a null player, so only per-viewer trackers can call this.
        return this.player.isOnline();
    }

    public boolean isTracked() {
        return !this.despawned;
    }

    /**
     * Places the entity at the renderer's location plus its offset.
     */
    public void updatePosition() {
        Location base = this.renderer.getLocation();
        // When the renderer has no location, the last location is kept.
        if (base != null) {
            this.location = base.add(this.offset[0], this.offset[1], this.offset[2]);
        }
    }

    public void tickMotion() {
        ++this.motionTicks;
    }

    public void tickSync() {
        ++this.syncTicks;
    }
}
