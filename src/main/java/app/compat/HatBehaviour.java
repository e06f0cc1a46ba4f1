package app.compat;

/**
 * Lets the item be worn on the head.
 */
public class HatBehaviour extends Behaviour {
    /**
     * No settings; having the behaviour is what makes the item wearable.
     */
    public HatBehaviour(ItemDefinition item) {
        super(item);
    }
}
