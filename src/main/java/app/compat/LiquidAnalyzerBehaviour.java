package app.compat;

/**
 * Marks the item as a liquid analyzer.
 */
public class LiquidAnalyzerBehaviour extends Behaviour {
    /**
     * No settings; the behaviour's presence is the mark.
     */
    public LiquidAnalyzerBehaviour(ItemDefinition item) {
        super(item);
    }
}
