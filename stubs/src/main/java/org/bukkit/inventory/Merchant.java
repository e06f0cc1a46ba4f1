// Stand-in for org.bukkit.inventory.Merchant: something a player can trade with.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface Merchant {

    boolean isTrading();
}
