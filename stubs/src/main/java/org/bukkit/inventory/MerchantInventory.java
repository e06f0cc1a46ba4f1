// Stand-in for org.bukkit.inventory.MerchantInventory: the slots of an open trade window.
package org.bukkit.inventory;

public interface MerchantInventory extends Inventory {
    Merchant getMerchant();
}
