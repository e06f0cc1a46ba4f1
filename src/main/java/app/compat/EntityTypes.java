package app.compat;

import org.bukkit.entity.EntityType;

/**
 * Entity type names.
 */
public final class EntityTypes {
    private EntityTypes() {
    }

    /**
     * True when the name is exactly an entity type constant's name.
     */
    public static boolean isEntityType(String name) {
        for (EntityType type : EntityType.values()) {
            // Exact, case-sensitive match: "ZOMBIE" is found but "zombie" is not. Null gives
            // false.
            if (type.name().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
