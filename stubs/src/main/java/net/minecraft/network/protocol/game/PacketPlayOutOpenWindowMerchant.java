// Stand-in for the server's open-merchant-window packet.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.trading.MerchantRecipeList;

public class PacketPlayOutOpenWindowMerchant {
    private int containerId;
    private MerchantRecipeList offers;
    private int level;
    private int experience;
    private boolean showProgress;
    private boolean canRestock;

    public PacketPlayOutOpenWindowMerchant() {
    }

    public PacketPlayOutOpenWindowMerchant(int containerId, MerchantRecipeList offers, int level, int experience,
                                           boolean showProgress, boolean canRestock) {
        this.containerId = containerId;
        this.offers = offers;
        this.level = level;
        this.experience = experience;
        this.showProgress = showProgress;
        this.canRestock = canRestock;
    }

    /** Container id. */
    public int a() {
        return containerId;
    }

    /** Offers (v1_19_R3, v1_20_R1). */
    public MerchantRecipeList c() {
        return offers;
    }

    /** Offers (v1_20_R2, v1_20_R3). */
    public MerchantRecipeList d() {
        return offers;
    }
}
