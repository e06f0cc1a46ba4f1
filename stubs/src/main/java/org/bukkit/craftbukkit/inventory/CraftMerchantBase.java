// Stand-in for CraftBukkit's CraftMerchant: a merchant made by Bukkit.createMerchant, with its title and trader.
package org.bukkit.craftbukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Merchant;

public class CraftMerchantBase implements Merchant {
    private final String title;
    private HumanEntity trader;

    public CraftMerchantBase(String title) {
        this.title = title;
    }

    public void setTrader(HumanEntity trader) {
        this.trader = trader;
    }

    @Override
    public boolean isTrading() {
        return trader != null;
    }
}
