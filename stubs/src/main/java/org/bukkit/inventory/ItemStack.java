// Stand-in for org.bukkit.inventory.ItemStack: a type, an amount and the data text set through UnsafeValues.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private String nbtText;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        this.nbtText = stack.nbtText;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Stub-only setter with no Bukkit counterpart.
     */
    public void setNbtText(String nbtText) {
        this.nbtText = nbtText;
    }

    /**
     * Compares only type and data text, whereas Bukkit compares type, durability and item meta.
     */
    public boolean isSimilar(ItemStack stack) {
        return stack != null && stack.type == type && Objects.equals(stack.nbtText, nbtText);
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && s.amount == amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, nbtText);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (nbtText == null ? "" : ", " + nbtText) + "}";
    }
}
