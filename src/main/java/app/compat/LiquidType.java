package app.compat;

/**
 * A custom liquid, registered by name in PackFileLocator.liquidTypes.
 */
public class LiquidType {
    /**
     * When built by ItemLoader this is "namespace:key".
     */
    final String name;

    public LiquidType(String name) {
        this.name = name;
    }
}
