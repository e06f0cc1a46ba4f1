/*
 * Rewrites each outgoing RECIPE_UPDATE packet, leaving out every recipe whose key starts with
 * RecipeFeature.CUSTOM_PREFIX. When Settings.stripRecipeNbt is on, shaped and shapeless recipes
 * are swapped for copies whose ingredient stacks lose some tag entries. Those copies are kept in
 * owner.recipeCache and reused for later packets. The resulting list replaces modifier field 0 of
 * the packet.
 */
package app.compat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.PacketDataSerializer;
import net.minecraft.network.protocol.game.PacketPlayOutRecipeUpdate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.IRecipe;
import net.minecraft.world.item.crafting.RecipeItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipes;
import net.minecraft.world.item.crafting.ShapelessRecipes;

import org.bukkit.plugin.Plugin;

class RecipeUpdateListener extends PacketAdapter {
    final RecipeFeature owner;
    RecipeUpdateListener(RecipeFeature owner, Plugin plugin, ListenerPriority priority, PacketType... types) {
        super(plugin, priority, types);
        this.owner = owner;
    }
    
    public void onPacketSending(final PacketEvent event) {
        final PacketContainer packet = event.getPacket();
        final long startTime = Clock.now();
        PacketPlayOutRecipeUpdate updatePacket = (PacketPlayOutRecipeUpdate) packet.getHandle();
        List<IRecipe<?>> recipes = new ArrayList<>();
        AtomicInteger cleanedCount = new AtomicInteger();
        // A new list is built instead of editing updatePacket.b() in place, so the list the packet
        // held on arrival is left as it was. Kept recipes stay in their original order.
        for (IRecipe<?> recipe : updatePacket.b()) {
            if (recipe.f().b().startsWith(RecipeFeature.CUSTOM_PREFIX)) {
                continue;
            }
            if (Settings.stripRecipeNbt) {
                // Copies are cached by recipe.f(), so each recipe is stripped once. The cache is
                // never cleared here, so a later change under the same key is not picked up.
                if (owner.recipeCache.containsKey(recipe.f())) {
                    recipes.add((IRecipe<?>) owner.recipeCache.get(recipe.f()));
                } else {
                    // The copy is read back with iRecipe.f() as its key, so clone.f() matches the
                    // recipe.f() lookup above. Recipes that are neither shaped nor shapeless come
                    // back as themselves and are cached as well.
                    IRecipe<?> clone = cleanRecipe(recipe, cleanedCount);
                    recipes.add(clone);
                    owner.recipeCache.put(clone.f(), clone);
                }
            } else {
                recipes.add(recipe);
            }
        }
        // With only the prefix filter active, a packet of 10 recipes with 2 custom ones goes out
        // with 8.
        packet.getModifier().write(0, recipes);
        // recipes.size() counts every kept recipe, cleaned or not. cleanedCount counts the
        // ingredient stacks edited in cleanRecipe, and only on cache misses.
        if (Settings.debug) {
            ConsoleLog.log("Cleaned "+recipes.size()+" recipes.");
            ConsoleLog.log("Cleaned "+cleanedCount.get()+" NBT.");
            ConsoleLog.log("Time "+(System.currentTimeMillis()-startTime)+" ms.");
        }
    }
    
    /**
     * The AtomicInteger acts as a mutable counter that the caller reads after its loop.
     */
    private IRecipe<?> cleanRecipe(IRecipe<?> iRecipe, AtomicInteger counter) {
        if (iRecipe instanceof ShapelessRecipes || iRecipe instanceof ShapedRecipes) {

            // Round-trip through the network serializer to get an independent copy
            PacketDataSerializer serializer = new PacketDataSerializer(Unpooled.buffer());
            RecipeSerializer<?> recipeSerializer = iRecipe.T_();
            //noinspection unchecked
            ((RecipeSerializer<IRecipe<?>>)recipeSerializer).a(serializer, iRecipe);
            final IRecipe<?> clone = recipeSerializer.a(iRecipe.f(), serializer);
            // Only the clone's ingredient stacks are edited. For each stack with a non-null t(),
            // Lore under display, AttributeModifiers, PublicBukkitValues and the custom tag are
            // removed. The counter rises once per stack, not once per removed key.
            for (RecipeItemStack recipeItemStack : clone.a()) {
                for (net.minecraft.world.item.ItemStack item : recipeItemStack.a()) {
                    if (item.t() != null) {
                        NBTTagCompound nbtTagCompound = item.t().p("display");
                        if (nbtTagCompound != null) {
                            nbtTagCompound.r("Lore");
                        }
                        item.t().r("AttributeModifiers");
                        item.t().r("PublicBukkitValues");
                        item.t().r("itemsadder");
                        counter.incrementAndGet();
                    }
                }
            }
            return clone;
        }
        // Any other recipe type is returned as it is, with no copy and no count.
        return iRecipe;
    }
}
