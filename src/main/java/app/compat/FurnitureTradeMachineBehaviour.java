package app.compat;

/**
 * A trade machine opened from a furniture.
 */
public class FurnitureTradeMachineBehaviour extends TradeMachineBehaviour {
    public FurnitureTradeMachineBehaviour(ItemDefinition item, String title) {
        // Title handling belongs to TradeMachineBehaviour; this class adds nothing of its own.
        super(item, title);
    }
}
