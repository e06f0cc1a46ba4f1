// Stand-in for org.bukkit.entity.EntityType: kinds of entity (alive = a LivingEntity).
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true), ARMOR_STAND(true), ZOMBIE(true), SKELETON(true), CREEPER(true), SPIDER(true), SLIME(true),
    PIG(true), COW(true), SHEEP(true), CHICKEN(true), VILLAGER(true), WANDERING_TRADER(true),
    ITEM_FRAME(false), GLOW_ITEM_FRAME(false), WITHER_SKULL(false), FIREBALL(false), SMALL_FIREBALL(false),
    ARROW(false), SNOWBALL(false), FALLING_BLOCK(false), DROPPED_ITEM(false), ITEM_DISPLAY(false), BLOCK_DISPLAY(false),
    TEXT_DISPLAY(false), INTERACTION(false), AREA_EFFECT_CLOUD(false);

    private final boolean living;

    EntityType(boolean living) {
        this.living = living;
    }

    public boolean isAlive() {
        return living;
    }

    /**
     * Only PLAYER counts as unspawnable here, while Bukkit also marks DROPPED_ITEM unspawnable.
     */
    public boolean isSpawnable() {
        return this != PLAYER;
    }

    public String getName() {
        return name().toLowerCase();
    }
}
