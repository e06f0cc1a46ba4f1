package app.compat;

/**
 * What a ray trace looks for.
 */
public enum RayTraceTarget {
    /**
     * The only target; PlayerRayTrace.hasTarget checks for it.
     */
    ENTITY
}
