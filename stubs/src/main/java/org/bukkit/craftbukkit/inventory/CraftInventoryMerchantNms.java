// Stand-in for the part of CraftBukkit's CraftInventoryMerchant shared by the versions with server internals.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.inventory.InventoryMerchant;

import org.bukkit.inventory.Merchant;

public class CraftInventoryMerchantNms extends CraftInventoryMerchantBase {
    private final InventoryMerchant inventory = new InventoryMerchant();

    public CraftInventoryMerchantNms(Merchant merchant) {
        super(merchant);
    }

    public InventoryMerchant getInventory() {
        return inventory;
    }
}
