// Stand-in for org.bukkit.entity.HumanEntity: a human with an open inventory view.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Merchant;

public interface HumanEntity extends LivingEntity {
    InventoryView getOpenInventory();

    InventoryView openMerchant(Merchant merchant, boolean force);

}
