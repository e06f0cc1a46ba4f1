// Stand-in for the server's merchant offer: two costs and a result.
package net.minecraft.world.item.trading;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class MerchantRecipe {
    /** First cost. */
    public ItemStack a;
    /** Second cost, air when there is none. */
    public ItemStack b;
    public ItemStack result;

    public MerchantRecipe(ItemStack firstCost, ItemStack secondCost, ItemStack result) {
        this.a = firstCost;
        this.b = secondCost == null ? new ItemStack(Items.a, 0) : secondCost;
        this.result = result;
    }

    /** Loads an offer saved by t(). */
    public MerchantRecipe(NBTTagCompound tag) {
        this(ItemStack.load(tag.p("buy")), ItemStack.load(tag.p("buyB")), ItemStack.load(tag.p("sell")));
    }

    public ItemStack a() {
        return a;
    }

    public ItemStack c() {
        return b;
    }

    /** Saves the offer. */
    public NBTTagCompound t() {
        // Saves only the stacks; the server also saves uses and experience.
        NBTTagCompound tag = new NBTTagCompound();
        tag.map.put("buy", a.save());
        tag.map.put("buyB", b.save());
        tag.map.put("sell", result.save());
        return tag;
    }
}
