package app.compat;

/**
 * A bucket holding a custom liquid.
 */
public class LiquidBucketBehaviour extends Behaviour {
    /**
     * The instance registered in PackFileLocator.liquidTypes.
     */
    final LiquidType liquid;

    public LiquidBucketBehaviour(ItemDefinition item, LiquidType liquid) {
        super(item);
        this.liquid = liquid;
    }
}
