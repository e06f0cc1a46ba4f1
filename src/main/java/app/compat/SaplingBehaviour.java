package app.compat;

/**
 * Grows into a tree made by its populator.
 */
public class SaplingBehaviour extends Behaviour {
    /**
     * The populator this sapling grows its tree from; set once.
     */
    final TreePopulator populator;

    public SaplingBehaviour(ItemDefinition item, TreePopulator populator) {
        super(item);
        this.populator = populator;
    }
}
