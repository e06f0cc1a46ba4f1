package app.compat;

import org.bukkit.entity.EntityType;

/**
 * Spawns an entity of the given type.
 */
public class SpawnEggBehaviour extends Behaviour {
    /**
     * The entity type spawned; fixed at construction.
     */
    final EntityType entityType;

    public SpawnEggBehaviour(ItemDefinition item, EntityType entityType) {
        super(item);
        this.entityType = entityType;
    }
}
