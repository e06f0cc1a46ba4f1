// Stand-in for the server's item stack; carries the accessor names of v1_19_R1 to v1_20_R3 side by side.
package net.minecraft.world.item;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.NBTTagCompound;

public class ItemStack {
    public Item item;
    public int count;
    public int damage;
    public NBTTagCompound tag;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** Empty. */
    public boolean b() {
        return item == Items.a || count <= 0;
    }

    /** Item (v1_19_R3). */
    public Item c() {
        return item;
    }

    /** Item (v1_20). */
    public Item d() {
        return item;
    }

    /** Copy with its own tag (v1_19_R3). */
    public ItemStack o() {
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.tag = tag == null ? null : tag.copy();
        return copy;
    }

    /** Copy with its own tag (v1_20). */
    public ItemStack p() {
        return o();
    }

    /** Count (v1_19_R3). */
    public int K() {
        return count;
    }

    /** Count (v1_20). */
    public int L() {
        return count;
    }

    /** Damage (v1_19_R3). */
    public int j() {
        return damage;
    }

    /** Damage (v1_20). */
    public int k() {
        return damage;
    }

    /** Sets the count. */
    public void f(int count) {
        this.count = count;
    }

    /** Sets the damage. */
    public void b(int damage) {
        this.damage = damage;
    }

    /** Tag or null (v1_19_R1). */
    public NBTTagCompound t() {
        return tag;
    }

    /** Has a tag (v1_20; v1_19_R3 code calls it under this name too). */
    public boolean u() {
        return tag != null;
    }

    /** Tag or null (v1_20; v1_19_R3 code calls it under this name too). */
    public NBTTagCompound v() {
        return tag;
    }

    /** Same item (v1_19_R3). */
    public static boolean c(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }

    /** Same item (v1_20). */
    public static boolean b(ItemStack a, ItemStack b) {
        return a.item == b.item;
    }

    public NBTTagCompound save() {
        NBTTagCompound out = new NBTTagCompound();
        out.map.put("id", item.name);
        out.map.put("Count", count);
        out.map.put("Damage", damage);
        if (tag != null)
            out.map.put("tag", tag.copy());
        return out;
    }

    public static ItemStack load(NBTTagCompound in) {
        ItemStack stack = new ItemStack(Item.byName(in.l("id")), (Integer) in.map.getOrDefault("Count", 0));
        stack.damage = (Integer) in.map.getOrDefault("Damage", 0);
        NBTTagCompound tag = in.p("tag");
        stack.tag = tag == null ? null : tag.copy();
        return stack;
    }

    public void write(ByteBuf out) {
        save().write(out);
    }

    public static ItemStack read(ByteBuf in) {
        return load(NBTTagCompound.read(in));
    }

    @Override
    public String toString() {
        return count + " " + item + (tag == null ? "" : " " + tag);
    }
}
