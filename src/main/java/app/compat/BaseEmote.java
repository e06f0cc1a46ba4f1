/*
 * Immutable emote record whose fields are set once in the constructor.
 */
package app.compat;

import java.util.List;

/**
 * What every emote definition has: where it comes from, its settings, its timing and when it is cancelled.
 */
public class BaseEmote {
    public final String namespace;
    public final String id;
    public final EmoteSettings settings;
    public final int frame;
    public final int length;
    public final boolean cancelOnSneak;
    public final boolean cancelOnTakeDamage;
    public final boolean cancelOnDealDamage;
    public final boolean cancelInAir;
    /**
     * A raw List with no element type given here.
     */
    public final List animations;

    /**
     * Stores every argument exactly as passed, with no checks; the animations field refers to the
     * caller's list itself, so later changes to that list show through here.
     */
    public BaseEmote(String namespace, String id, EmoteSettings settings, int frame, int length, boolean cancelOnSneak, boolean cancelOnTakeDamage, boolean cancelOnDealDamage, boolean cancelInAir, List animations) {
        this.namespace = namespace;
        this.id = id;
        this.settings = settings;
        this.frame = frame;
        this.length = length;
        this.cancelOnSneak = cancelOnSneak;
        this.cancelOnTakeDamage = cancelOnTakeDamage;
        this.cancelOnDealDamage = cancelOnDealDamage;
        this.cancelInAir = cancelInAir;
        this.animations = animations;
    }
}
