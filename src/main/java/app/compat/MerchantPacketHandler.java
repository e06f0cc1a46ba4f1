package app.compat;

import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.Iterator;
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

import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftInventoryMerchant;
import org.bukkit.craftbukkit.v1_20_R3.inventory.CraftMerchant;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MerchantInventory;

@NmsImplementation(type = MerchantHandler.class, version = Version.v1_20_R3)
public class MerchantPacketHandler implements MerchantHandler {
	@Override
	public void handlePacket(PacketEvent event) {
		// Non-empty offers are held back and resent at the next tick from the server thread, which
		// owns the merchant's live list; an empty list is let through untouched.
		PacketPlayOutOpenWindowMerchant packet = (PacketPlayOutOpenWindowMerchant) event.getPacket().getHandle();

		MerchantRecipeList recipes = packet.d();

		if (recipes.isEmpty())
			return;

		// Cancelling the original send is what lets the rewritten packet be resent after the
		// scheduled work finishes.
		event.setCancelled(true);

		AsyncRunner.runSync(() -> {
			applyCachedRecipes(packet, event);

			// A size change means recipes were trimmed from the packet, so the player is flagged
			// as having pending trades.
			if (recipes.size() != packet.d().size())
				MerchantHandlerHolder.pendingTrades.put(event.getPlayer(), true);

			PacketSender.send(event.getPlayer(), event.getPacket(), false);
		});
	}

	/**
	 * Rebuilds each recipe from its serialized form, so later edits do not touch the merchant's
	 * live recipes.
	 */
	public MerchantRecipeList copyRecipes(MerchantRecipeList merchantRecipeList) {
		MerchantRecipeList result = new MerchantRecipeList();

		for (MerchantRecipe recipe : merchantRecipeList) {
			result.add(new MerchantRecipe(recipe.t()));
		}
		return result;
	}

	/**
	 * Synchronized so runs for different players do not interleave edits to the shared cache.
	 */
	private synchronized void applyCachedRecipes(PacketPlayOutOpenWindowMerchant packet, PacketEvent event) {
		if (!(event.getPlayer().getOpenInventory().getTopInventory() instanceof CraftInventoryMerchant))
			return;

		MerchantRecipeList recipeList = copyRecipes(packet.d());
		Player player = event.getPlayer();
		PlayerInventory inventory = ((CraftPlayer) player).getHandle().fS();
		List<ItemStack> contents = new ArrayList<>();
		// Only stacks carrying an "itemsadder" tag can replace a recipe ingredient.
		for (ItemStack item : inventory.getContents()) {
			if (hasItemsAdderData(item))
				contents.add(item);
		}

		IMerchant merchant = ((CraftMerchant) ((CraftInventoryMerchant) player.getOpenInventory().getTopInventory())
				.getMerchant()).getMerchant();

		// A cached session for this merchant means variant recipes were appended on an earlier open
		// and must be removed before new ones are added.
		TradeSession session = (TradeSession) cache.getIfPresent(player);
		if (session != null && session.merchant == merchant) {
			int i = 0;
			boolean updated = false;
			// Drop the recipes appended after the session's start index
			Iterator<MerchantRecipe> lastSessionRecipeIterator = recipeList.iterator();
			while (lastSessionRecipeIterator.hasNext()) {
				lastSessionRecipeIterator.next();
				// Entries with an index above startIndex are removed; startIndex itself was the
				// last original recipe (size minus one), so it is kept.
				if (i > session.startIndex) {
					lastSessionRecipeIterator.remove();
					// The merchant list shrinks with each removal, so the next appended recipe
					// is always the one right after startIndex.
					merchant.gg().remove(session.startIndex + 1);
					updated = true;
				}

				i++;
			}

			if (updated)
				cache.invalidate(player);

			if (player.getOpenInventory().getTopInventory() instanceof MerchantInventory) {
				InventoryMerchant merchantInv = ((CraftInventoryMerchant) player.getOpenInventory().getTopInventory())
						.getInventory();
				// Slots 0 and 1 are the trade input slots; their tagged items also count as
				// candidates.
				ItemStack item = merchantInv.a(0);
				if (hasItemsAdderData(item))
					contents.add(item);

				item = merchantInv.a(1);
				if (hasItemsAdderData(item))
					contents.add(item);
			}
		}

		if (contents.isEmpty())
			return;

		// Index of the last original recipe, saved so the next open can drop everything appended
		// after it.
		int addedAfter = recipeList.size() - 1;
		List<MerchantRecipe> processedRecipes = new ArrayList<>();

		for (int i = 0, m = recipeList.size(); i < m; i++) {

			MerchantRecipe recipe = recipeList.get(i);

			ItemStack itemStack1 = recipe.a();
			ItemStack itemStack2 = recipe.c();

			ItemStack found1 = null;
			ItemStack found2 = null;

			for (ItemStack item : contents) {
				// A candidate matches when it is the same custom item yet is not already
				// equivalent to the ingredient.
				if (isSameItemsAdderItem(itemStack1, item) && !isEquivalentItem(item, itemStack1))
					found1 = item;

				if (isSameItemsAdderItem(itemStack2, item) && !isEquivalentItem(item, itemStack2))
					found2 = item;
			}

			if (found1 != null || found2 != null) {
				// The variant copies the original recipe and swaps only the matched ingredients.
				MerchantRecipe newRecipe = new MerchantRecipe(recipe.t());

				if (found1 != null) {
					newRecipe.a = found1.p();
					// Keeps the recipe's required count rather than the count of the player's
					// stack.
					newRecipe.a.f(recipe.a.L());
				}

				if (found2 != null) {
					newRecipe.b = found2.p();
					newRecipe.b.f(recipe.b.L());
				}

				processedRecipes.add(newRecipe);
			}
		}

		if (processedRecipes.isEmpty())
			return;

		// The session is recorded before appending, so the start index refers to the list before
		// the variants are added.
		cache.put(player, new TradeSession(packet.a(), merchant, addedAfter));
		merchant.gg().addAll(processedRecipes);

		// Write the trimmed recipe list back into the packet
		event.getPacket().getSpecificModifier(MerchantRecipeList.class).write(0, recipeList);
	}

	/**
	 * Two empty stacks count as equivalent. Otherwise the offered stack is copied before it is
	 * normalised, so the caller's stack is not changed.
	 */
	private boolean isEquivalentItem(ItemStack offered, ItemStack cost) {
		if (cost.b() && offered.b())
			return true;

		offered = offered.p();

		if (offered.d().o())
			offered.b(offered.k());

		return ItemStack.b(offered, cost)
				&& (!cost.u() || offered.u() && GameProfileSerializer.a(cost.v(), offered.v(), false));
	}

	/**
	 * An empty-item stack never carries custom data.
	 */
	private boolean hasItemsAdderData(ItemStack item) {
		NBTTagCompound tag;
		if (item.d() == Items.a)
			return false;

		tag = item.v();
		return tag != null && tag.e("itemsadder");
	}

	/**
	 * Matches on the item type plus the namespace and id inside the "itemsadder" compound; the
	 * stack count is not compared.
	 */
	private boolean isSameItemsAdderItem(ItemStack ingredient, ItemStack candidate) {
		if (ingredient == null && candidate == null)
			return false;

		if (ingredient == null || candidate == null)
			return false;

		if (ingredient.d() == Items.a && candidate.d() == Items.a)
			return false;

		if (ingredient.k() != candidate.k())
			return false;

		NBTTagCompound tag1 = ingredient.v();
		NBTTagCompound tag2 = candidate.v();

		if (tag1 == null || tag2 == null)
			return false;

		if (!tag1.e("itemsadder") || !tag2.e("itemsadder"))
			return false;

		NBTTagCompound itemsadder1 = tag1.p("itemsadder");
		NBTTagCompound itemsadder2 = tag2.p("itemsadder");

		return itemsadder1.l("namespace").equals(itemsadder2.l("namespace"))
				&& itemsadder1.l("id").equals(itemsadder2.l("id"));
	}
}
