package app.compat;

/**
 * A behaviour with break and place sounds (furniture, vehicles).
 */
public abstract class SoundBehaviour extends Behaviour {
    PlaceBreakSounds sounds = new PlaceBreakSounds();

    protected SoundBehaviour(ItemDefinition item) {
        super(item);
    }

    @Override
    public Behaviour copyFor(ItemDefinition target) {
        SoundBehaviour copy = (SoundBehaviour) super.copyFor(target);
        // Each copy gets its own sounds from sounds.copy() instead of sharing this instance.
        copy.sounds = sounds.copy();
        return copy;
    }
}
