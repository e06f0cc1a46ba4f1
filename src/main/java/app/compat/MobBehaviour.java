/*
 * Holds a custom mob's settings. The constructor fixes the AI and visual names, the look flags,
 * the hit color and the walk and attack animation items; setters fill the remaining tuning values
 * and append potion effects afterwards. No setter checks its value, and nothing in this class
 * reads the fields back.
 */
package app.compat;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.EntityType;
import org.bukkit.potion.PotionEffect;

/**
 * A custom mob: AI and visual entity names, animations and settings (-999 and -1 mean unset).
 */
public class MobBehaviour extends Behaviour {
    final String ai;
    final String visual;
    final boolean invisible;
    final boolean bossBarEnabled;
    final boolean baby;
    final String hitColor;
    /**
     * These hold other ItemDefinitions directly rather than their names.
     */
    final ItemDefinition walkAnimation;
    final ItemDefinition attackAnimation;
    /**
     * Until their setters run, these fields keep Java's defaults: 0 for numbers, false for flags
     * and null for the strings and witherProjectile, not -999 or -1.
     */
    boolean clearInventory;
    boolean jumpOnAttack;
    boolean swimming;
    /**
     * The Y and X head locks are set separately, so setting one leaves the other at its current
     * value.
     */
    float lockHeadRotationY;
    float lockHeadRotationX;
    float yOffset;
    boolean upsideDown;
    /**
     * size is a whole number, unlike the float and double tuning values around it.
     */
    int size;
    double maxHealth;
    String bossBarStyle;
    String bossBarColor;
    double movementSpeed;
    double flyingSpeed;
    EntityType witherProjectile;
    /**
     * Effects accumulate in call order; this class never removes one.
     */
    final List<PotionEffect> potionEffects = new ArrayList<>();

    public MobBehaviour(ItemDefinition item, String ai, String visual, boolean invisible, boolean bossBarEnabled,
                        boolean baby, String hitColor, ItemDefinition walkAnimation, ItemDefinition attackAnimation) {
        super(item);
        this.ai = ai;
        this.visual = visual;
        this.invisible = invisible;
        this.bossBarEnabled = bossBarEnabled;
        this.baby = baby;
        this.hitColor = hitColor;
        this.walkAnimation = walkAnimation;
        this.attackAnimation = attackAnimation;
    }

    public void setClearInventory(boolean clearInventory) {
        this.clearInventory = clearInventory;
    }

    public void setJumpOnAttack(boolean jumpOnAttack) {
        this.jumpOnAttack = jumpOnAttack;
    }

    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    public void setLockHeadRotationY(float lockHeadRotationY) {
        this.lockHeadRotationY = lockHeadRotationY;
    }

    public void setLockHeadRotationX(float lockHeadRotationX) {
        this.lockHeadRotationX = lockHeadRotationX;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setUpsideDown(boolean upsideDown) {
        this.upsideDown = upsideDown;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
    }

    public void setBossBarStyle(String bossBarStyle) {
        this.bossBarStyle = bossBarStyle;
    }

    public void setBossBarColor(String bossBarColor) {
        this.bossBarColor = bossBarColor;
    }

    public void setMovementSpeed(double movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    public void setFlyingSpeed(double flyingSpeed) {
        this.flyingSpeed = flyingSpeed;
    }

    public void setWitherProjectile(EntityType witherProjectile) {
        this.witherProjectile = witherProjectile;
    }

    /**
     * Adding the same effect twice keeps both copies in the list.
     */
    public void addPotionEffect(PotionEffect effect) {
        potionEffects.add(effect);
    }
}
