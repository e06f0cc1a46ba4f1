// Stand-in for the server's item constants.
package net.minecraft.world.item;

public final class Items {
    /** Air. */
    public static final Item a = new Item("air", 0);

    private Items() {
    }
}
