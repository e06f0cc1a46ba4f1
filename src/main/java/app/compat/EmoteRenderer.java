/*
 * The base entity, or the stored location when there is none or the renderer is stationary, gives
 * the position from which the parts update their own. Viewers get spawn, teleport and destroy
 * packets through EntityPackets, and visible and the viewer list decide who gets them. currentTick
 * is shared: updateSubEntities advances it under the instance lock, play measures animations from
 * it, and spawnPart derives expiry ticks from it. The usual order is to construct, place with
 * spawnAt or attachTo, add viewers, run updateSubEntities and update every tick, then stop.
 */
package app.compat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Consumer;

/**
 * One live custom entity: an optional base entity (spawned here or attached) and, per model bone, a packet-only
 * part shown to the viewers. The parts, their seats and their ids are made in the constructor. The animation clock
 * advances on each updateSubEntities run (every 50 ms); a non-looping animation ends at its length and runs its
 * end callback once.
 */
public class EmoteRenderer {
    public final RegisteredModel model;
    public final boolean tracked;
    public final WorldInfo worldInfo = new WorldInfo();
    public final BaseEntity baseEntity = new BaseEntity();
    public final Context context = new Context();
    /**
     * Keyed by bone name, so two bones with the same name leave only the later part in the map,
     * though both parts stay in subEntities.
     */
    public final Map<String, RenderPart> renderParts = new LinkedHashMap<>();
    /**
     * Each part's entity, followed directly by its seat's entity when it has one; every packet
     * method walks this list.
     */
    public final List<TrackedEntity> subEntities = new ArrayList<>();
    public final List<MountSeat> seats = new ArrayList<>();
    /**
     * Copy-on-write, so syncViewers can remove players while it iterates and packet loops see a
     * fixed snapshot.
     */
    private final CopyOnWriteArrayList<Player> viewers = new CopyOnWriteArrayList<>();
    /**
     * Set only by the first moveTo and never updated in this class.
     */
    public Location lastLocation;
    public volatile boolean suspended;
    /**
     * Written only under the instance lock in updateSubEntities; volatile lets spawnPart read it
     * without the lock.
     */
    public volatile long currentTick;
    public boolean solid;
    public boolean virtual;
    public boolean stationary;
    public boolean playerScoped;
    private volatile World world;
    private volatile Location location;
    private volatile LivingEntity entity;
    /**
     * True only when spawnAt created the entity; stop removes the entity only in that case.
     */
    private boolean ownsEntity;
    private volatile boolean visible = true;
    private volatile boolean removing;
    private boolean emoteEntity;
    private String skinName;
    private String idleEmote;
    private String actionEmote;
    private ItemStack mainHandOverride;
    private ItemStack helmetOverride;
    private String animation;
    private boolean looping;
    private long animationStart;
    private int animationLength;
    private Runnable onEnd;

    public EmoteRenderer(RegisteredModel model, boolean tracked) {
        this.model = model;
        this.tracked = tracked;
        for (EntityModel.Bone bone : model.model.bones) {
            // The flag is true only while fewer than CustomEntityManager.defaultMaxSeats seats
            // have been collected. With a cap of 2 and three mount bones, the third bone's part
            // gets false.
            RenderPart part = new RenderPart(this, bone, this.seats.size() < CustomEntityManager.defaultMaxSeats);
            this.renderParts.put(bone.name, part);
            this.subEntities.add(part.entity);
            if (part.getMountSeat() != null) {
                this.seats.add(part.getMountSeat());
                this.subEntities.add(part.getMountSeat().entity);
            }
        }
        // The first bone's part is the main tracked entity; a model without bones leaves it null.
        this.context.entity = this.subEntities.isEmpty() ? null : this.subEntities.get(0);
    }

    // ---- base entity, world and location

    /**
     * Spawns the base entity on the first call of a non-virtual renderer that has none; every call moves.
     */
    public void spawnAt(Location at) {
        // A virtual renderer, or one that already has an entity (spawned or attached), spawns
        // nothing; the spawned entity must be a LivingEntity, or the cast fails.
        if (!this.virtual && this.entity == null) {
            this.entity = (LivingEntity) at.getWorld().spawnEntity(at, this.model.baseType);
            this.ownsEntity = true;
            this.model.applyTo(this.entity, null, true);
        }
        this.moveTo(at);
    }

    public void spawnAtWithCallback(Location at, Consumer<? super LivingEntity> callback) {
        this.spawnAt(at);
        if (callback != null) {
            // The callback gets null when nothing was spawned or attached, as for a virtual
            // renderer.
            callback.accept(this.entity);
        }
    }

    /**
     * With alter false (an emote on a player) the entity is left as it is.
     */
    public void attachTo(LivingEntity target, boolean alter) {
        this.entity = target;
        // Marking the entity as not owned keeps stop from removing an attached entity, such as a
        // player.
        this.ownsEntity = false;
        if (alter) {
            this.model.applyTo(target, null, true);
        }
        this.moveTo(target.getLocation());
    }

    public void moveTo(Location at) {
        // The world is taken only from the first location; a later move into another world leaves
        // it unchanged unless setWorld is called.
        if (this.world == null) {
            this.world = at.getWorld();
        }
        if (this.lastLocation == null) {
            this.lastLocation = at.clone();
        }
        // Stored as a copy, so the caller changing its Location afterwards does not move the
        // model.
        this.location = at.clone();
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public World getWorld() {
        return this.world;
    }

    /**
     * A new object on each call: the base entity's location while it moves the model, else the last one set.
     */
    public Location getLocation() {
        Location at = this.entity != null && !this.stationary ? this.entity.getLocation() : this.location;
        return at == null ? null : at.clone();
    }

    public boolean isFollowingPlayer() {
        return this.entity instanceof Player && !this.stationary;
    }

    /**
     * Reads the entity directly; callers must first check isFollowingPlayer, since the entity may
     * be null.
     */
    public Location getPlayerLocation() {
        return this.entity.getLocation();
    }

    public boolean isFollowingMount() {
        return this.entity != null && !this.stationary;
    }

    /**
     * Same precondition as getPlayerLocation: check isFollowingMount first.
     */
    public Location getMountLocation() {
        return this.entity.getLocation();
    }

    public Location getDefaultLocation() {
        // Requires an earlier moveTo, spawnAt or attachTo; before that, location is null.
        return this.location.clone();
    }

    public Location getViewLocation(Player player) {
        // Every player sees the same location; the player argument is not used.
        return this.getLocation();
    }

    public LivingEntity getEntity() {
        return this.entity;
    }

    public String getModelId() {
        return this.model.model.getNamespacedID();
    }

    public void setEmoteEntity(boolean emoteEntity) {
        this.emoteEntity = emoteEntity;
    }

    // ---- viewers and packets

    public void addViewer(Player player, boolean send) {
        // addIfAbsent is true only for a new viewer, so a repeat call sends nothing. A viewer
        // added while hidden gets its packets from setVisible(true).
        if (this.viewers.addIfAbsent(player) && send && this.visible) {
            this.spawnFor(player);
        }
    }

    public void removeViewer(Player player) {
        // Destroy packets go only to a player who really was a viewer.
        if (this.viewers.remove(player)) {
            this.destroyFor(List.of(player));
        }
    }

    public Collection<Player> getViewers() {
        return this.viewers;
    }

    public void hideFrom(Player player) {
        // The player stays a viewer, so refreshFor or setVisible(true) can show the parts again.
        this.destroyFor(List.of(player));
    }

    public void refreshFor(Player player) {
        if (this.viewers.contains(player)) {
            // Destroying before spawning makes the client rebuild every part from scratch.
            this.destroyFor(List.of(player));
            this.spawnFor(player);
        }
    }

    public void updateViewer(Player player) {
        if (this.viewers.contains(player)) {
            for (TrackedEntity part : this.subEntities) {
                part.updatePosition();
                // Teleports are sent to this player alone, and sentLocation is not updated, so
                // tickSubEntity still sends any pending move to all viewers.
                EntityPackets.getInstance().teleport(part, List.of(player));
            }
        }
    }

    /**
     * Drops viewers gone offline; a shared renderer also gains the players of its world within view distance.
     */
    public void syncViewers() {
        for (Player player : this.viewers) {
            if (!player.isOnline()) {
                this.viewers.remove(player);
            }
        }
        Location at = this.getLocation();
        // A player-scoped renderer gets viewers only through addViewer. Without a location or
        // world, no one is added.
        if (this.playerScoped || at == null || this.world == null) {
            return;
        }
        for (Player player : this.world.getPlayers()) {
            // With a view distance of 48, a player 30 blocks away is added and, if new, spawned;
            // one at 60 is not added, but an existing viewer is never dropped for distance here.
            if (player.isOnline() && player.getLocation().distance(at) <= CustomEntityManager.defaultViewDistance) {
                this.addViewer(player, true);
            }
        }
    }

    public void setVisible(boolean visible) {
        // Setting the same value again sends nothing; a change spawns or destroys the parts for
        // every current viewer.
        if (this.visible != visible) {
            this.visible = visible;
            for (Player player : this.viewers) {
                if (visible) {
                    this.spawnFor(player);
                }
                else {
                    this.destroyFor(List.of(player));
                }
            }
        }
    }

    private void spawnFor(Player player) {
        for (TrackedEntity part : this.subEntities) {
            this.spawnPart(part, List.of(player));
        }
        // Active seats are respawned after the parts, so they come after the entities they belong
        // to.
        for (MountSeat seat : this.seats) {
            if (seat.isActive()) {
                seat.respawn();
            }
        }
    }

    void spawnForViewers(TrackedEntity part) {
        if (this.visible) {
            this.spawnPart(part, this.viewers);
        }
    }

    private void spawnPart(TrackedEntity part, Collection<Player> to) {
        part.updatePosition();
        // Recording the sent location means tickSubEntity sends no teleport until the part moves
        // again.
        part.sentLocation = part.location;
        part.despawned = false;
        // The expiry lies 20 ticks after the current tick, one second at 20 ticks per second.
        part.expiryTick = this.currentTick + 20;
        EntityPackets.getInstance().spawn(part, to);
    }

    private void destroyFor(Collection<Player> to) {
        for (TrackedEntity part : this.subEntities) {
            // Destroy packets use each part's handle, so a part's position is not needed.
            EntityPackets.getInstance().destroy(part.handle, to);
        }
    }

    /**
     * Destroys the parts for the viewers, who stay viewers.
     */
    public void despawn() {
        for (TrackedEntity part : this.subEntities) {
            // Only the flag and packets change here; viewers and seats stay as they are.
            part.despawned = true;
        }
        this.destroyFor(this.viewers);
    }

    public void unloadFromWorld() {
        this.despawn();
        // Viewers are dropped after their destroy packets, so a later syncViewers can add nearby
        // players again.
        this.viewers.clear();
    }

    /**
     * Ends the animation without its callback, frees the seats, destroys the parts and removes the base entity when
     * this renderer spawned it (an attached entity, such as a player, stays). No sound is played: a renderer with no
     * screen has none, so both flags change nothing here.
     */
    public void stop(boolean playDeathSound, boolean isEmoteReload) {
        // Set first, so BaseEntity.isRemoving reports the removal while the steps below run.
        this.removing = true;
        // The same lock that updateSubEntities holds when it takes onEnd, so a callback taken
        // after this point cannot exist.
        synchronized (this) {
            this.animation = null;
            this.onEnd = null;
        }
        // Passengers leave their seats before the parts they sit on are destroyed.
        for (MountSeat seat : this.seats) {
            seat.removePassenger();
        }
        this.despawn();
        if (this.context.entity != null) {
            this.context.entity.removed = true;
        }
        if (this.ownsEntity) {
            this.entity.remove();
        }
    }

    public void releaseResources() {
        // Viewers are forgotten without destroy packets, and the current animation stays set.
        this.viewers.clear();
        synchronized (this) {
            this.onEnd = null;
        }
    }

    public void initialize() {
        for (TrackedEntity part : this.subEntities) {
            part.updatePosition();
        }
    }

    public void update() {
        for (TrackedEntity part : this.subEntities) {
            part.updatePosition();
            // Positions update first, so tickSubEntity compares the new location with the last one
            // sent.
            this.tickSubEntity(part);
        }
    }

    // ---- seats

    public MountSeat getRootSeat() {
        // The first seat collected belongs to the first mount bone within the seat cap.
        return this.seats.isEmpty() ? null : this.seats.get(0);
    }

    public boolean hasSeatedPassengers() {
        for (MountSeat seat : this.seats) {
            if (seat.isActive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Frees seats whose passenger is gone.
     */
    public void validateSeats() {
        for (MountSeat seat : this.seats) {
            Entity passenger = seat.passenger;
            // A passenger that is invalid, for example gone from the world, or dead loses its
            // seat; an empty seat is skipped.
            if (passenger != null && (!passenger.isValid() || passenger.isDead())) {
                seat.removePassenger();
            }
        }
    }

    public void updateSeats() {
        for (MountSeat seat : this.seats) {
            seat.entity.updatePosition();
        }
    }

    public void refreshPassengers() {
        for (MountSeat seat : this.seats) {
            seat.updateState();
        }
    }

    // ---- skins and appearance

    public void changePlayerSkin(String skinName) {
        this.skinName = skinName;
    }

    public String getSkinName() {
        return this.skinName;
    }

    public SkinEntry getSkinEntry(String animation) {
        return this.model.model.animations.get(animation);
    }

    public void setIdleEmote(String idleEmote) {
        this.idleEmote = idleEmote;
    }

    public void setActionEmote(String actionEmote) {
        this.actionEmote = actionEmote;
    }

    public void setMainHandOverride(ItemStack item) {
        this.mainHandOverride = item;
    }

    public void setHelmetOverride(ItemStack item) {
        this.helmetOverride = item;
    }

    // ---- animation clock and sub-entity ticks

    /**
     * Starts an animation startFrame ticks in; a non-looping one runs onEnd once when it reaches its length.
     */
    public synchronized void play(String name, int startFrame, boolean loop, Runnable onEnd) {
        SkinEntry entry = this.getSkinEntry(name);
        this.animation = name;
        this.looping = loop;
        // An animation the model lacks has length 0, so a non-looping one ends on the next
        // updateSubEntities.
        this.animationLength = entry == null ? 0 : entry.length;
        // Example: at currentTick 100 with startFrame 10, animationStart is 90; a length of 40
        // ends the animation when currentTick reaches 130, 30 calls later.
        this.animationStart = this.currentTick - startFrame;
        // Any pending onEnd of the previous animation is replaced without being run.
        this.onEnd = onEnd;
    }

    public void playLoop(String name) {
        // Looping animations never end, so no callback is needed.
        this.play(name, 0, true, null);
    }

    public List<TrackedEntity> getSubEntities() {
        return this.subEntities;
    }

    public TrackedEntity getMainTrackedEntity() {
        return this.context.entity;
    }

    public void updateSubEntities() {
        for (TrackedEntity part : this.subEntities) {
            part.updatePosition();
        }
        Runnable end = null;
        synchronized (this) {
            ++this.currentTick;
            // onEnd is cleared in the same step it is taken, so it runs once; later ticks find it
            // null while the animation name stays set.
            if (this.animation != null && !this.looping && this.currentTick - this.animationStart >= this.animationLength) {
                end = this.onEnd;
                this.onEnd = null;
            }
        }
        // The callback runs after the lock is released, so other threads calling play or getName
        // are not held up while it runs.
        if (end != null) {
            end.run();
        }
    }

    public void forceSyncSubEntity(TrackedEntity part) {
        part.sentLocation = part.location;
        // Sent to every viewer whether or not the renderer is visible.
        EntityPackets.getInstance().teleport(part, this.viewers);
    }

    public void tickSubEntity(TrackedEntity part) {
        Location at = part.location;
        // Location.equals compares world, coordinates, yaw and pitch, so a turn alone also sends a
        // teleport; a part with no location is skipped.
        if (at != null && !at.equals(part.sentLocation)) {
            this.forceSyncSubEntity(part);
        }
    }

    public void refreshSubEntities() {
        for (TrackedEntity part : this.subEntities) {
            part.updatePosition();
        }
    }

    public final class WorldInfo {
        /**
         * True once a real entity is spawned or attached, whatever the constructor's flag.
         */
        public boolean tracksEntity() {
            return EmoteRenderer.this.entity != null;
        }

        public World getWorld() {
            return EmoteRenderer.this.world;
        }
    }

    public final class BaseEntity {
        public void resync() {
            // Every part is teleported to all viewers even when it has not moved.
            for (TrackedEntity part : EmoteRenderer.this.subEntities) {
                part.updatePosition();
                EmoteRenderer.this.forceSyncSubEntity(part);
            }
        }

        public boolean isRemoving() {
            return EmoteRenderer.this.removing;
        }

        /**
         * The animation now playing, else the model id.
         */
        public String getName(Player viewer) {
            // Read under the instance lock, so the name matches the latest play or stop.
            synchronized (EmoteRenderer.this) {
                return EmoteRenderer.this.animation != null ? EmoteRenderer.this.animation : EmoteRenderer.this.getModelId();
            }
        }
    }

    public static final class Context {
        /**
         * Set by the renderer's constructor to its first bone's part; stop marks it removed.
         */
        public TrackedEntity entity;
    }
}
