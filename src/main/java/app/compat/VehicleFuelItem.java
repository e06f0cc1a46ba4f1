package app.compat;

import org.bukkit.inventory.ItemStack;

/**
 * A fuel a vehicle accepts: the stack, what it leaves behind (may be null) and the fuel it gives.
 */
public class VehicleFuelItem {
    /**
     * Set once; a null returnItem means using the fuel leaves nothing behind.
     */
    final ItemStack fuel;
    final ItemStack returnItem;
    final int amount;

    public VehicleFuelItem(ItemStack fuel, ItemStack returnItem, int amount) {
        this.fuel = fuel;
        this.returnItem = returnItem;
        this.amount = amount;
    }
}
