// Stand-in for the server's recipe kinds.
package net.minecraft.world.item.crafting;

public final class Recipes<T extends IRecipe<?>> {
    /** Crafting. */
    public static final Recipes<IRecipe<?>> a = new Recipes<>("crafting");
    /** Smelting. */
    public static final Recipes<FurnaceRecipe> b = new Recipes<>("smelting");

    private final String name;

    private Recipes(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
