// Stand-in for CraftBukkit's CraftMerchant of v1_20_R1.
package org.bukkit.craftbukkit.v1_20_R1.inventory;

import org.bukkit.craftbukkit.inventory.CraftMerchantNms;

public class CraftMerchant extends CraftMerchantNms {
    public CraftMerchant(String title) {
        super(title);
    }
}
