/*
 * Carries a furniture item's settings: the constructor fixes the entity type and its flags, while
 * setters fill in the hitbox size, the hitbox offset, the placement surfaces and the permission
 * suffixes afterwards. Extending SoundBehaviour brings the item's sound settings along. No setter
 * checks its values, and isSolid is the only accessor here.
 */
package app.compat;

import org.bukkit.entity.EntityType;

/**
 * A placeable furniture entity: its type, flags, hitbox, where it may be placed and its permissions.
 */
public class FurnitureBehaviour extends SoundBehaviour {
    final EntityType entityType;
    final boolean gravity;
    final boolean fixedRotation;
    final boolean smallHitbox;
    final int lightLevel;
    final boolean solid;
    final boolean oppositeDirection;
    final boolean cancelDrop;
    final boolean shiftInteractRotate;
    /**
     * Size and offset stay 0 until setHitbox and setHitboxOffset run.
     */
    float length;
    float width;
    float height;
    float lengthOffset;
    float widthOffset;
    float heightOffset;
    /**
     * All three surfaces stay false until setPlaceableOn runs.
     */
    boolean placeableOnWalls;
    boolean placeableOnCeiling;
    boolean placeableOnFloor;
    /**
     * Both suffixes stay null until their setters run.
     */
    String breakPermissionSuffix;
    String placePermissionSuffix;

    public FurnitureBehaviour(ItemDefinition item, EntityType entityType, boolean gravity, boolean fixedRotation,
                              boolean smallHitbox, int lightLevel, boolean solid, boolean oppositeDirection,
                              boolean cancelDrop, boolean shiftInteractRotate) {
        super(item);
        this.entityType = entityType;
        this.gravity = gravity;
        this.fixedRotation = fixedRotation;
        this.smallHitbox = smallHitbox;
        this.lightLevel = lightLevel;
        this.solid = solid;
        this.oppositeDirection = oppositeDirection;
        this.cancelDrop = cancelDrop;
        this.shiftInteractRotate = shiftInteractRotate;
    }

    public boolean isSolid() {
        return solid;
    }

    public void setHitbox(float length, float width, float height) {
        this.length = length;
        this.width = width;
        this.height = height;
    }

    /**
     * The parameters reuse the names length, width and height, but they are written to the offset
     * fields.
     */
    public void setHitboxOffset(float length, float width, float height) {
        this.lengthOffset = length;
        this.widthOffset = width;
        this.heightOffset = height;
    }

    /**
     * The order is walls, then ceiling, then floor, which differs from the order in which the
     * fields are declared.
     */
    public void setPlaceableOn(boolean walls, boolean ceiling, boolean floor) {
        this.placeableOnWalls = walls;
        this.placeableOnCeiling = ceiling;
        this.placeableOnFloor = floor;
    }

    public void setBreakPermissionSuffix(String suffix) {
        this.breakPermissionSuffix = suffix;
    }

    public void setPlacePermissionSuffix(String suffix) {
        this.placePermissionSuffix = suffix;
    }
}
