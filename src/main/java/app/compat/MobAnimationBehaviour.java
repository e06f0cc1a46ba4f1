package app.compat;

/**
 * Marks the item as a mob animation model.
 */
public class MobAnimationBehaviour extends Behaviour {
    /**
     * No settings; only marks the item.
     */
    public MobAnimationBehaviour(ItemDefinition item) {
        super(item);
    }
}
