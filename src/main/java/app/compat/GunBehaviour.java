/*
 * Links a gun item to the ItemDefinition of its projectile, fixed at construction.
 */
package app.compat;

/**
 * Shoots the projectile item.
 */
public class GunBehaviour extends Behaviour {
    final ItemDefinition projectile;

    public GunBehaviour(ItemDefinition item, ItemDefinition projectile) {
        super(item);
        this.projectile = projectile;
    }
}
