// Stand-in for the server's list of merchant offers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantRecipeList extends ArrayList<MerchantRecipe> {
}
