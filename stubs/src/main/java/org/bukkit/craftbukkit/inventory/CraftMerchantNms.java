// Stand-in for the part of CraftBukkit's CraftMerchant shared by the versions with server internals.
package org.bukkit.craftbukkit.inventory;

import net.minecraft.world.item.trading.IMerchant;

public class CraftMerchantNms extends CraftMerchantBase {
    private final IMerchant merchant = new IMerchant();

    public CraftMerchantNms(String title) {
        super(title);
    }

    public IMerchant getMerchant() {
        return merchant;
    }
}
