package app.compat;

/**
 * Keeps the item in the inventory on death.
 */
public class KeepOnDeathBehaviour extends Behaviour {
    /**
     * No settings; having the behaviour is the whole rule.
     */
    public KeepOnDeathBehaviour(ItemDefinition item) {
        super(item);
    }
}
