// Stand-in for the server's recipe ingredient: the stacks it accepts.
package net.minecraft.world.item.crafting;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class RecipeItemStack {
    public final ItemStack[] choices;

    public RecipeItemStack(ItemStack... choices) {
        this.choices = choices;
    }

    /** Accepted stacks. */
    public ItemStack[] a() {
        return choices;
    }

    public void write(ByteBuf out) {
        // The count goes as a fixed four-byte int; the server writes a VarInt here.
        out.writeInt(choices.length);
        for (ItemStack stack : choices)
            stack.write(out);
    }

    public static RecipeItemStack read(ByteBuf in) {
        ItemStack[] choices = new ItemStack[in.readInt()];
        for (int i = 0; i < choices.length; i++)
            choices[i] = ItemStack.read(in);
        return new RecipeItemStack(choices);
    }

    static void writeAll(ByteBuf out, List<RecipeItemStack> ingredients) {
        out.writeInt(ingredients.size());
        ingredients.forEach(r -> r.write(out));
    }

    static List<RecipeItemStack> readAll(ByteBuf in) {
        List<RecipeItemStack> list = new ArrayList<>();
        for (int i = in.readInt(); i > 0; i--)
            list.add(read(in));
        return list;
    }
}
