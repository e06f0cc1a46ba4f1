package app.compat;

import org.bukkit.entity.EntityType;

/**
 * The entity types that are item frames.
 */
public final class ItemFrameTypes {
    private ItemFrameTypes() {
    }

    public static boolean isItemFrame(EntityType type) {
        // Comparing names needs no GLOW_ITEM_FRAME constant in the server's enum.
        return type.name().equals("ITEM_FRAME") || type.name().equals("GLOW_ITEM_FRAME");
    }
}
