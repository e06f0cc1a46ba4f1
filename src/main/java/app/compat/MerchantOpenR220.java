/*
 * Intercepts the merchant-window packet to add trades that a player's custom items can pay for. A
 * custom item qualifies when it matches a cost by its custom tag yet is not accepted as that exact
 * cost. handlePacket cancels the send, and a server-thread task runs addCustomTradeItems, which
 * appends cloned trades priced with the player's stacks to the list from merchant.gf(). That task
 * records the first appended index per player in a TradeSession held in cache, writes a copied
 * trade list into the packet and sends the packet again. Reopening the same merchant removes the
 * recorded extras before new ones are computed.
 */
package app.compat;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.List;

import lonelibs.dev.lone.fastnbt.nms.Version;

import net.minecraft.nbt.GameProfileSerializer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindowMerchant;
import net.minecraft.world.entity.player.PlayerInventory;
import net.minecraft.world.inventory.InventoryMerchant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.IMerchant;
import net.minecraft.world.item.trading.MerchantRecipe;
import net.minecraft.world.item.trading.MerchantRecipeList;

import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftInventoryMerchant;
import org.bukkit.craftbukkit.v1_20_R2.inventory.CraftMerchant;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MerchantInventory;

@NmsImplementation(type = MerchantHandler.class, version = Version.v1_20_R2)
public class MerchantOpenR220 implements MerchantHandler {
    @Override
    public void handlePacket(PacketEvent event) {
        PacketPlayOutOpenWindowMerchant packet = (PacketPlayOutOpenWindowMerchant) event.getPacket().getHandle();
        // recipes holds the list object present on arrival. Replacing the packet's list later
        // leaves this reference unchanged, so the task can compare sizes.
        MerchantRecipeList recipes = packet.d();
        if (recipes.isEmpty()) {
            // With no trades there is nothing to match, and the packet goes out unchanged.
            return;
        }
        // The original send is cancelled and the same packet is sent again at the end of a task run
        // on the server thread at the next tick, as it changes the merchant's live list. If that
        // task throws first, no merchant window is shown.
        event.setCancelled(true);
        AsyncRunner.runSync(() -> {
            addCustomTradeItems(packet, event);
            // Sizes differ only when a shorter copied list was written into the packet, meaning
            // extras from an earlier open were dropped and new trades were then added.
            if (recipes.size() != packet.d().size()) {
                MerchantHandlerHolder.pendingTrades.put(event.getPlayer(), true);
            }
            // This is reached after every return path of addCustomTradeItems, so the window still
            // appears when no trade was added.
            PacketSender.send(event.getPlayer(), event.getPacket(), false);
        });
    }

    /**
     * Returns a fresh list of new MerchantRecipe objects built from each entry's t(), in input
     * order. Removing from it does not touch the input list, and an empty input yields an empty
     * list.
     */
    public MerchantRecipeList copyRecipes(MerchantRecipeList recipes) {
        MerchantRecipeList cleanList = new MerchantRecipeList();
        for (MerchantRecipe recipe : recipes) {
            cleanList.add(new MerchantRecipe(recipe.t()));
        }
        return cleanList;
    }

    private synchronized void addCustomTradeItems(PacketPlayOutOpenWindowMerchant merchantPacket, PacketEvent event) {
        // This check runs at task time. If the merchant view was closed after the packet arrived,
        // the method leaves everything as it is.
        if (!(event.getPlayer().getOpenInventory().getTopInventory() instanceof CraftInventoryMerchant)) {
            return;
        }
        MerchantRecipeList clean = copyRecipes(merchantPacket.d());
        Player player = event.getPlayer();
        PlayerInventory inventory = ((CraftPlayer) player).getHandle().fR();
        List<ItemStack> invitems = new ArrayList<>();
        // Only stacks accepted by isCustomItem are kept as candidates for new trades.
        for (ItemStack item : inventory.getContents()) {
            if (isCustomItem(item))
                invitems.add(item);
        }
        // This merchant object is both the target of the appended trades and the identity compared
        // against the cached session.
        IMerchant merchant = ((CraftMerchant) ((CraftInventoryMerchant) player.getOpenInventory().getTopInventory())
                .getMerchant()).getMerchant();
        // A cached session for this merchant means trades were appended on an earlier open. They
        // are stripped before new ones are computed.
        TradeSession cachedSession = (TradeSession) cache.getIfPresent(player);
        // Only a session made for this same merchant object triggers removal. A session for a
        // different merchant is ignored here.
        if (cachedSession != null && cachedSession.merchant == merchant) {
            int index = 0;
            boolean removed = false;
            // Drop the trades that were appended after the original ones
            for (var it = clean.iterator(); it.hasNext(); ++index) {
                it.next();
                // Indices 0..startIndex are the original trades. Example: 5 originals give
                // startIndex 4, so entries 5 and 6 are dropped, each from position 5 of the
                // shrinking merchant list.
                if (index > cachedSession.startIndex) {
                    it.remove();
                    merchant.gf().remove(cachedSession.startIndex + 1);
                    removed = true;
                }
            }
            // The session is invalidated only if something was removed. Otherwise it stays until a
            // later put, if any, overwrites it.
            if (removed)
                cache.invalidate(player);
            // The stacks at positions 0 and 1 of the merchant inventory join the candidates only
            // here, when a matching session existed.
            if (player.getOpenInventory().getTopInventory() instanceof MerchantInventory) {
                InventoryMerchant inventoryMerchant = ((CraftInventoryMerchant) player.getOpenInventory()
                        .getTopInventory()).getInventory();
                ItemStack item = inventoryMerchant.a(0);
                if (isCustomItem(item))
                    invitems.add(item);
                item = inventoryMerchant.a(1);
                if (isCustomItem(item))
                    invitems.add(item);
            }
        }
        // Without candidates the packet is left untouched, even though extras may already have
        // been removed from the merchant list.
        if (invitems.isEmpty())
            return;
        // Taken after the removal, so it is the last original index. For example, 3 trades give 2,
        // and a later open removes entries from index 3 on.
        int startIndex = clean.size() - 1;
        final List<MerchantRecipe> newRecipes = new ArrayList<>();
        for (int i = 0, l = clean.size(); i < l; ++i) {
            MerchantRecipe recipe = clean.get(i);
            ItemStack firstCost = recipe.a();
            ItemStack secondCost = recipe.c();
            ItemStack firstMatch = null;
            ItemStack secondMatch = null;
            // A candidate matches a cost when isSameCustomItem pairs them and isSameTradeItem
            // rejects the candidate as that cost. Each later match replaces an earlier one.
            for (var item : invitems) {
                if (isSameCustomItem(firstCost, item) && !isSameTradeItem(item, firstCost)) {
                    firstMatch = item;
                }
                if (isSameCustomItem(secondCost, item) && !isSameTradeItem(item, secondCost)) {
                    secondMatch = item;
                }
            }
            if (firstMatch != null || secondMatch != null) {
                // Each matched cost slot of the clone takes the player's item and gets f() with
                // the original cost's L(). An unmatched slot keeps the original cost.
                MerchantRecipe clonedRecipe = new MerchantRecipe(recipe.t());
                if (firstMatch != null) {
                    clonedRecipe.a = firstMatch.p();
                    clonedRecipe.a.f(recipe.a.L());
                }
                if (secondMatch != null) {
                    clonedRecipe.b = secondMatch.p();
                    clonedRecipe.b.f(recipe.b.L());
                }
                newRecipes.add(clonedRecipe);
            }
        }
        if (newRecipes.isEmpty())
            return;
        // Stored before the merchant list grows, so startIndex points at the last original trade
        // when the next open strips the extras.
        cache.put(player, new TradeSession(merchantPacket.a(), merchant, startIndex));
        merchant.gf().addAll(newRecipes);
        // The packet's first MerchantRecipeList field receives clean. The appended trades live
        // only in the merchant's own list.
        event.getPacket().getSpecificModifier(MerchantRecipeList.class).write(0, clean);
    }

    /**
     * True at once when b() holds for both stacks. Otherwise the stack from offered.p() gets
     * b(k()) when d().o() holds, and it must pass ItemStack.b against cost. When cost.u() holds,
     * it must also have u() and pass GameProfileSerializer.a with false.
     */
    private boolean isSameTradeItem(ItemStack offered, ItemStack cost) {
        if (cost.b() && offered.b()) {
            return true;
        }
        ItemStack copy = offered.p();
        if (copy.d().o()) {
            copy.b(copy.k());
        }
        return ItemStack.b(copy, cost)
                && (!cost.u() || copy.u()
                && GameProfileSerializer.a(cost.v(), copy.v(), false));
    }

    /**
     * A stack whose d() is Items.a is never custom. Any other stack is custom only when v() is
     * non-null and holds the custom tag key.
     */
    private boolean isCustomItem(ItemStack item) {
        if (item.d() == Items.a) {
            return false;
        }
        NBTTagCompound nbt = item.v();
        return nbt != null && nbt.e("itemsadder");
    }

    /**
     * Returns false for a null on either side, for Items.a on both sides, or for differing k()
     * values. Otherwise both stacks need the custom tag, with equal "namespace" and equal "id"
     * strings.
     */
    private boolean isSameCustomItem(ItemStack first, ItemStack second) {
        if (first == null && second == null)
            return false;
        if (first == null || second == null)
            return false;
        if (first.d() == Items.a && second.d() == Items.a)
            return false;
        if (first.k() != second.k())
            return false;
        var nbt1 = first.v();
        var nbt2 = second.v();
        if (nbt1 != null && nbt2 != null && nbt1.e("itemsadder") && nbt2.e("itemsadder")) {
            var firstTag = nbt1.p("itemsadder");
            var secondTag = nbt2.p("itemsadder");
            return firstTag.l("namespace").equals(secondTag.l("namespace")) && firstTag.l("id").equals(secondTag.l("id"));
        }
        return false;
    }
}
