package app.compat;

/**
 * Kind of a model bone: MOUNT bones carry a seat that a passenger can ride.
 */
public enum BoneType {
    /**
     * The plain kind; only MOUNT bones carry a seat.
     */
    NORMAL,
    MOUNT
}
