// Stand-in for CraftBukkit's CraftInventoryMerchant of v1_20_R3.
package org.bukkit.craftbukkit.v1_20_R3.inventory;

import org.bukkit.craftbukkit.inventory.CraftInventoryMerchantNms;
import org.bukkit.inventory.Merchant;

public class CraftInventoryMerchant extends CraftInventoryMerchantNms {
    /**
     * Takes a Bukkit merchant; CraftBukkit's takes the server-internal merchant and its inventory.
     */
    public CraftInventoryMerchant(Merchant merchant) {
        super(merchant);
    }
}
