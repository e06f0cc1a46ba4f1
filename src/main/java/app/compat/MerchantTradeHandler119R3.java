/*
 * Intercepts merchant window packets on v1_19_R3 and, on the main thread, adds offers in which
 * ItemsAdder cost items are replaced by matching items the player holds. handlePacket cancels the
 * outgoing packet, runs injectTrades through AsyncRunner.runSync, then resends the same container.
 * injectTrades appends the new offers to the merchant's own list and writes a copied offer list
 * back into the packet. MerchantHandler.cache keeps one TradeSession per player, so a reopen of
 * the same merchant first strips offers appended earlier, while pendingTrades flags players whose
 * packet list length changed.
 */
package app.compat;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;

import lonelibs.dev.lone.fastnbt.nms.Version;

import net.minecraft.nbt.GameProfileSerializer;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindowMerchant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.IMerchant;
import net.minecraft.world.item.trading.MerchantRecipe;
import net.minecraft.world.item.trading.MerchantRecipeList;

import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftInventoryMerchant;
import org.bukkit.craftbukkit.v1_19_R3.inventory.CraftMerchant;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MerchantInventory;

@NmsImplementation(type = MerchantHandler.class, version = Version.v1_19_R3)
public class MerchantTradeHandler119R3 implements MerchantHandler {

    @Override
    public void handlePacket(PacketEvent packetEvent) {
        // Empty offer lists pass through untouched; otherwise the packet is held back and resent
        // once trades are injected on the main thread at the next tick.
        var packet = (PacketPlayOutOpenWindowMerchant) packetEvent.getPacket().getHandle();
        var recipes = packet.c();
        if (recipes.isEmpty()) return;
        // The original send is stopped here, and the same container is resent after editing, so
        // the client receives only the altered list.
        packetEvent.setCancelled(true);
        AsyncRunner.runSync(() -> {
            injectTrades(packet, packetEvent);
            // The captured list is compared with the packet's list after injectTrades. They differ
            // only when offers from an earlier session were stripped and the shortened copy was
            // written back.
            if (recipes.size() != packet.c().size()) {
                MerchantHandlerHolder.pendingTrades.put(packetEvent.getPlayer(), true);
            }
            // This runs even when injectTrades returned early, because the original send was
            // cancelled above.
            PacketSender.send(packetEvent.getPlayer(), packetEvent.getPacket(), false);
        });
    }

    /**
     * Builds a new list holding one MerchantRecipe per offer, each made from recipe.t(). Removals
     * on the result therefore leave the packet's own list structure untouched.
     */
    public MerchantRecipeList copyRecipes(MerchantRecipeList offers) {
        MerchantRecipeList recipeList = new MerchantRecipeList();
        for (var recipe : offers) {
            recipeList.add(new MerchantRecipe(recipe.t()));
        }
        return recipeList;
    }

    /**
     * Adds copies of the offers whose cost items match ItemsAdder
     * items the player has, using the player's items as costs.
     */
    private synchronized void injectTrades(PacketPlayOutOpenWindowMerchant packet, PacketEvent packetEvent) {
        // This method is synchronized on the handler, so cache and merchant edits from overlapping
        // runs do not interleave. When the open top inventory is not a merchant, nothing changes
        // and the packet is resent as it was.
        if (!(packetEvent.getPlayer().getOpenInventory().getTopInventory() instanceof CraftInventoryMerchant merchantInventory)) return;

        // Stripping works on this copy, so the packet's list stays unchanged until the final
        // write.
        var offers = copyRecipes(packet.c());
        Player player = packetEvent.getPlayer();
        var playerInventory = ((CraftPlayer) player).getHandle().fJ();
        var playerItems = new ArrayList<ItemStack>();

        // Collect ItemsAdder items from the player's inventory
        for (var item : playerInventory.getContents()) {
            if (isItemsAdderItem(item)) {
                playerItems.add(item);
            }
        }

        // The merchant is unwrapped so it can be compared by reference with TradeSession.merchant
        // and its list edited directly.
        IMerchant merchant = ((CraftMerchant) merchantInventory.getMerchant()).getMerchant();
        // On reopen of the same merchant, offers injected earlier are removed from both the copy
        // and the merchant, so they are not stacked twice.
        var previousSession = (TradeSession) MerchantHandler.cache.getIfPresent(player);
        if (previousSession != null && previousSession.merchant == merchant) {
            var modified = false;
            int index = 0;
            var iterator = offers.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                // With startIndex 4, positions 5 and up are removed; the merchant list shrinks
                // with each removal, so its next appended offer always sits at startIndex + 1.
                if (index > previousSession.startIndex) {
                    iterator.remove();
                    merchant.fU().remove(previousSession.startIndex + 1);
                    modified = true;
                }
                index++;
            }

            // Dropping the session after a strip means a later reopen strips again only if a new
            // session is cached at the end.
            if (modified) {
                MerchantHandler.cache.invalidate(player);
            }

            // Also consider the items placed in the merchant's input slots
            if (player.getOpenInventory().getTopInventory() instanceof MerchantInventory) {
                var inv = ((CraftInventoryMerchant) player.getOpenInventory().getTopInventory()).getInventory();
                var slot0 = inv.a(0);
                if (isItemsAdderItem(slot0)) {
                    playerItems.add(slot0);
                }
                var slot1 = inv.a(1);
                if (isItemsAdderItem(slot1)) {
                    playerItems.add(slot1);
                }
            }
        }


        // With no candidate items nothing is added, and the packet keeps the list it arrived with.
        if (playerItems.isEmpty()) return;

        // This is the position of the last original offer, stored as startIndex. With 5 offers
        // left it is 4, so the next reopen strips positions 5 and up.
        var index = offers.size() - 1;
        var newRecipes = new ArrayList<MerchantRecipe>();
        var originalSize = offers.size();
        for (var i = 0; i < originalSize; i++) {
            var recipe = offers.get(i);
            var original1 = recipe.a();
            var original2 = recipe.c();
            var match1 = (ItemStack) null;
            var match2 = (ItemStack) null;
            // When several held items match, the last one in playerItems wins for each cost slot.
            for (var item : playerItems) {
                // A match needs the same ItemsAdder namespace and id but must fail
                // matchesRecipeItem, so only items the original cost would reject produce a new
                // offer.
                if (sameItemsAdderId(original1, item) && !matchesRecipeItem(item, original1))
                    match1 = item;
                if (sameItemsAdderId(original2, item) && !matchesRecipeItem(item, original2))
                    match2 = item;
            }
            if (match1 == null && match2 == null)
                continue;

            // Only matched cost slots are replaced; an unmatched slot keeps what recipe.t()
            // produced.
            var newRecipe = new MerchantRecipe(recipe.t());
            if (match1 != null) {
                newRecipe.a = match1.o();
                newRecipe.a.f(recipe.a.K());
            }
            if (match2 != null) {
                newRecipe.b = match2.o();
                newRecipe.b.f(recipe.b.K());
            }
            newRecipes.add(newRecipe);
        }
        if (newRecipes.isEmpty()) return;
        // The session is cached only when offers are actually appended. Once the entry expires
        // after thirty minutes, a reopen no longer strips them.
        MerchantHandler.cache.put(player, new TradeSession(packet.a(), merchant, index));
        // Appended offers go on the merchant itself; the packet receives the copy, which has only
        // had earlier extras removed.
        merchant.fU().addAll(newRecipes);
        packetEvent.getPacket().getSpecificModifier(MerchantRecipeList.class).write(0, offers);
    }

    /**
     * Returns true when both stacks pass b(). Otherwise a stack from target.o() must pass
     * ItemStack.c against compare, and when compare.u() holds, the tags must also agree through
     * GameProfileSerializer.a with its last argument false.
     */
    private boolean matchesRecipeItem(ItemStack target, ItemStack compare) {
        // Both empty counts as a match
        if (compare.b() && target.b())
            return true;

        var copy = target.o();
        if (copy.c().o()) {
            copy.b(copy.j());
        }

        // Make sure to check vanilla matches
        if (!ItemStack.c(copy, compare))
            return false;

        // Compare nbt if compare has tag.
        return !compare.u() || copy.u() && GameProfileSerializer.a(compare.v(), copy.v(), false);
    }

    /**
     * Stacks of Items.a are rejected first; any other stack counts only when its tag is non-null
     * and passes e("itemsadder").
     */
    private boolean isItemsAdderItem(ItemStack itemStack) {
        if (itemStack.c() == Items.a) return false;
        var tag = itemStack.v();
        return tag != null && tag.e("itemsadder");
    }

    /**
     * Fails on a null side, on two Items.a stacks, on differing j() or on a null tag. Otherwise
     * both "itemsadder" compounds must carry equal namespace and id strings.
     */
    private boolean sameItemsAdderId(ItemStack left, ItemStack right) {
        if (left == null || right == null) return false;
        if (left.c() == Items.a && right.c() == Items.a) return false;
        if (left.j() != right.j()) return false;
        var leftTag = left.v();
        var rightTag = right.v();
        if (leftTag == null || rightTag == null) return false;
        if (!leftTag.e("itemsadder") || !rightTag.e("itemsadder")) return false;
        var leftAdder = leftTag.p("itemsadder");
        var rightAdder = rightTag.p("itemsadder");
        return leftAdder.l("namespace").equals(rightAdder.l("namespace")) &&
                leftAdder.l("id").equals(rightAdder.l("id"));
    }
}
