package app.compat;

/**
 * Constants only; the private constructor stops instances.
 */
public final class EntityDataType {
    /** Play-state id of the entity teleport packet, the first byte of a hand-written one. */
    public static final int TELEPORT_PACKET_ID = 0x6D;

    private EntityDataType() {
    }
}
