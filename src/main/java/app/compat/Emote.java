/*
 * Mutable emote settings: name, frame and requiresGround are fixed at construction, and the
 * setters each overwrite one group of flags at once.
 */
package app.compat;

/**
 * An animation of an emote model that players can play, with the settings read from the content configuration.
 */
public class Emote {
    public final String name;
    public final int frame;
    public final boolean requiresGround;
    /**
     * The hide flags and canPlayerMove start false until setHiddenEquipment or setCanPlayerMove
     * sets them.
     */
    public boolean hideHelmet;
    public boolean hideMainHand;
    public boolean hideOffHand;
    public boolean canPlayerMove;
    /**
     * All four cancel conditions start true, so an emote is cancelled by sneaking, damage, dealing
     * damage and being airborne unless setCancelConditions turns some off.
     */
    public boolean cancelOnSneak = true;
    public boolean cancelOnTakeDamage = true;
    public boolean cancelOnDealDamage = true;
    public boolean cancelInAir = true;

    public Emote(String name, int frame, boolean requiresGround) {
        this.name = name;
        this.frame = frame;
        this.requiresGround = requiresGround;
    }

    public void setHiddenEquipment(boolean helmet, boolean mainHand, boolean offHand) {
        this.hideHelmet = helmet;
        this.hideMainHand = mainHand;
        this.hideOffHand = offHand;
    }

    public void setCanPlayerMove(boolean canPlayerMove) {
        this.canPlayerMove = canPlayerMove;
    }

    /**
     * Replaces all four conditions together; a caller changing one must pass the current values of
     * the others.
     */
    public void setCancelConditions(boolean sneak, boolean takeDamage, boolean dealDamage, boolean inAir) {
        this.cancelOnSneak = sneak;
        this.cancelOnTakeDamage = takeDamage;
        this.cancelOnDealDamage = dealDamage;
        this.cancelInAir = inAir;
    }
}
