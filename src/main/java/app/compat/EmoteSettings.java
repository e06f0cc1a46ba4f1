/*
 * Holds four flags for an emote, all fixed at construction and never changed: whether helmet, main
 * hand and off hand are hidden, and whether the player may move.
 */
package app.compat;

/**
 * Equipment and movement settings of an emote definition.
 */
public class EmoteSettings {
    public final boolean hideHelmet;
    public final boolean hideMainHand;
    public final boolean hideOffHand;
    public final boolean canPlayerMove;

    public EmoteSettings(boolean hideHelmet, boolean hideMainHand, boolean hideOffHand, boolean canPlayerMove) {
        this.hideHelmet = hideHelmet;
        this.hideMainHand = hideMainHand;
        this.hideOffHand = hideOffHand;
        this.canPlayerMove = canPlayerMove;
    }
}
