package app.compat;

/**
 * A trade machine opened from a block.
 */
public class BlockTradeMachineBehaviour extends TradeMachineBehaviour {
    /**
     * The title is passed unchanged to TradeMachineBehaviour.
     */
    public BlockTradeMachineBehaviour(ItemDefinition item, String title) {
        super(item, title);
    }
}
