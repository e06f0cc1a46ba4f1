// Stand-in for the server's merchant; one offer list behind the accessor names of v1_19_R3 to v1_20_R3.
package net.minecraft.world.item.trading;

public class IMerchant {
    public final MerchantRecipeList offers = new MerchantRecipeList();

    /** Offers (v1_19_R3). */
    public MerchantRecipeList fU() {
        return offers;
    }

    /** Offers (v1_20_R1). */
    public MerchantRecipeList ga() {
        return offers;
    }

    /** Offers (v1_20_R2). */
    public MerchantRecipeList gf() {
        return offers;
    }

    /** Offers (v1_20_R3). */
    public MerchantRecipeList gg() {
        return offers;
    }
}
