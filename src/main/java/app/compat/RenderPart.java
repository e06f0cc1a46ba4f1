package app.compat;

/**
 * One bone of a renderer shown as a packet-only entity; a MOUNT bone also carries a seat.
 */
public class RenderPart {
    public final EmoteRenderer renderer;
    public final EntityModel.Bone bone;
    public final TrackedEntity entity;
    private final MountSeat mountSeat;

    RenderPart(EmoteRenderer renderer, EntityModel.Bone bone, boolean withSeat) {
        this.renderer = renderer;
        this.bone = bone;
        this.entity = new TrackedEntity(renderer, bone.offset);
        // Only MOUNT bones built with withSeat get a seat; for every other part getMountSeat
        // returns null.
        this.mountSeat = bone.type == BoneType.MOUNT && withSeat ? new MountSeat(this) : null;
    }

    public MountSeat getMountSeat() {
        return this.mountSeat;
    }

    /**
     * Spawns the part again for the viewers when the given entity is this part's own.
     */
    public void respawnFor(TrackedEntity target) {
        // Identity check: any other entity is ignored.
        if (target == this.entity) {
            this.renderer.spawnForViewers(this.entity);
        }
    }
}
