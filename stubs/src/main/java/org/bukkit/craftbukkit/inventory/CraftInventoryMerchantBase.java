// Stand-in for CraftBukkit's CraftInventoryMerchant: the three slots of a trade window and its merchant.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.inventory.Merchant;
import org.bukkit.inventory.MerchantInventory;

public class CraftInventoryMerchantBase extends CraftInventoryBase implements MerchantInventory {
    private final Merchant merchant;

    public CraftInventoryMerchantBase(Merchant merchant) {
        super(3);
        this.merchant = merchant;
    }

    @Override
    public Merchant getMerchant() {
        return merchant;
    }
}
