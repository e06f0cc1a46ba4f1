/*
 * Tests how the merchant handler gives a player trade variants. When a custom item in the
 * inventory differs from a trade's ingredient only in other tag entries, opening the merchant
 * appends a copy of that trade carrying the player's tag, while the window packet still lists the
 * original three trades. Each test starts a server of the subclass's version, joins one player and
 * fills a merchant with two custom-item trades and one plain trade. Reopening after the item is
 * gone removes the appended variants and the cached session.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import dev.lone.itemsadder.Main;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.protocol.game.PacketPlayOutOpenWindowMerchant;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantRecipe;
import net.minecraft.world.item.trading.MerchantRecipeList;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayerNms;
import org.bukkit.craftbukkit.inventory.CraftMerchantNms;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Merchant trade variants, run by one subclass per server version (each in a JVM of its own).
 */
abstract class MerchantTrades
{
    /** The custom-item compound key the handlers read: the last part of the plug-in's package name. */
    static final String KEY = Main.class.getPackageName().substring(Main.class.getPackageName().lastIndexOf('.') + 1);
    /**
     * GEM backs both the custom stacks and the plain trade result, so custom stacks differ from
     * plain ones only by their tag.
     */
    static final Item GEM = new Item("gem", 0);
    static final Item EMERALD = new Item("emerald", 0);

    @TempDir
    Path dir;
    CraftServer server;
    CraftPlayerNms player;
    CraftMerchantNms merchant;

    abstract String version();

    @BeforeEach
    void start()
    {
        // The protocol manager is a shared singleton, so packets recorded by earlier tests are
        // cleared before this server starts.
        ProtocolLibrary.getProtocolManager().clearSentPackets();
        server = TestServer.start(dir, version());
        player = (CraftPlayerNms) server.join("P");
        merchant = (CraftMerchantNms) Bukkit.createMerchant("Trader");
        // Tests rely on this order and on the base count of three: ruby x2 first, then topaz x3,
        // then four emeralds for one gem.
        merchant.getMerchant().offers.add(new MerchantRecipe(custom("ruby", 1, 2), null, new ItemStack(EMERALD, 1)));
        merchant.getMerchant().offers.add(new MerchantRecipe(custom("topaz", 1, 3), null, new ItemStack(EMERALD, 2)));
        merchant.getMerchant().offers.add(new MerchantRecipe(new ItemStack(EMERALD, 4), null, new ItemStack(GEM, 1)));
    }

    @AfterEach
    void stop()
    {
        server.shutdown();
    }

    static ItemStack custom(String id, int extra, int count)
    {
        // Two stacks with the same id but a different extra value have unequal tags, which is the
        // case that produces a variant.
        NBTTagCompound data = new NBTTagCompound();
        data.map.put("namespace", "demo");
        data.map.put("id", id);
        ItemStack stack = new ItemStack(GEM, count);
        stack.tag = new NBTTagCompound();
        stack.tag.map.put(KEY, data);
        stack.tag.map.put("extra", extra);
        return stack;
    }

    private List<PacketPlayOutOpenWindowMerchant> openMerchant()
    {
        // Opens the merchant and ticks once so the handler's server-tick work runs. It returns
        // every merchant-window packet recorded for the player, so a second open returns two.
        player.openMerchant(merchant, true);
        server.tick(1);
        return ProtocolLibrary.getProtocolManager().getSentPackets(player).stream()
                .filter(c -> c.getType() == PacketType.Play.Server.OPEN_WINDOW_MERCHANT)
                .map(c -> (PacketPlayOutOpenWindowMerchant) c.getHandle()).toList();
    }

    private static MerchantRecipeList offers(PacketPlayOutOpenWindowMerchant packet)
    {
        // Reads the trade list out of the raw packet through a PacketContainer wrapper.
        return PacketContainer.fromPacket(packet).getSpecificModifier(MerchantRecipeList.class).read(0);
    }

    @Test
    void itemWithOtherTagGetsVariantTradeThatReopenStrips()
    {
        ItemStack own = custom("ruby", 2, 5);
        player.getHandle().inventory.items.set(0, own);

        List<PacketPlayOutOpenWindowMerchant> packets = openMerchant();

        assertEquals(1, packets.size());
        assertEquals(3, offers(packets.get(0)).size());
        // The client is shown the original ruby trade, even though the player's stack has extra 2.
        assertEquals(custom("ruby", 1, 2).tag, offers(packets.get(0)).get(0).a.tag);
        MerchantRecipeList list = merchant.getMerchant().offers;
        assertEquals(4, list.size());
        // The variant appended at index 3 takes the player's tag but keeps the trade's count of 2,
        // and the player's stack of 5 is not touched.
        assertEquals(own.tag, list.get(3).a.tag);
        assertEquals(2, list.get(3).a.count);
        assertEquals(5, own.count);
        TradeSession session = (TradeSession) MerchantHandler.cache.getIfPresent(player);
        assertEquals(packets.get(0).a(), session.containerId);
        assertEquals(2, session.startIndex);
        assertEquals(true, MerchantHandlerHolder.pendingTrades.getIfPresent(player));

        // An empty Items.a stack with count 0 replaces the custom item, so the next open has no
        // reason to keep the variant.
        player.getHandle().inventory.items.set(0, new ItemStack(Items.a, 0));
        packets = openMerchant();

        assertEquals(2, packets.size());
        // list is the merchant's live offers list, so the removal shows up in it directly.
        assertEquals(3, list.size());
        assertEquals(3, offers(packets.get(1)).size());
        assertNull(MerchantHandler.cache.getIfPresent(player));
    }

    @Test
    void reopenStripsTwoVariants()
    {
        player.getHandle().inventory.items.set(0, custom("ruby", 2, 1));
        player.getHandle().inventory.items.set(1, custom("topaz", 2, 1));
        openMerchant();
        // Two differing items give two variants: 3 + 2 = 5.
        assertEquals(5, merchant.getMerchant().offers.size());

        player.getHandle().inventory.items.set(0, new ItemStack(Items.a, 0));
        player.getHandle().inventory.items.set(1, new ItemStack(Items.a, 0));
        List<PacketPlayOutOpenWindowMerchant> packets = openMerchant();

        assertEquals(2, packets.size());
        assertEquals(3, merchant.getMerchant().offers.size());
        assertEquals(3, offers(packets.get(1)).size());
        assertNull(MerchantHandler.cache.getIfPresent(player));
    }

    @Test
    void sameTagGetsNoVariant()
    {
        player.getHandle().inventory.items.set(0, custom("ruby", 1, 2));
        // An identical tag needs no variant, so no session is cached.
        assertEquals(1, openMerchant().size());
        assertEquals(3, merchant.getMerchant().offers.size());
        assertNull(MerchantHandler.cache.getIfPresent(player));
    }

    @Test
    void variantIsAddedInServerTick()
    {
        player.getHandle().inventory.items.set(0, custom("ruby", 2, 1));
        player.openMerchant(merchant, true);
        server.awaitAsync();
        // Opening the merchant and waiting for async work is not enough; the variant appears only
        // once the server ticks.
        assertEquals(3, merchant.getMerchant().offers.size());
        server.tick(1);
        assertEquals(4, merchant.getMerchant().offers.size());
    }

    @Test
    void otherMerchantKeepsItsTradesAndFirstStillStrips()
    {
        player.getHandle().inventory.items.set(0, custom("ruby", 2, 1));
        openMerchant();
        // A second merchant with five offers must keep them all, and the first merchant's variant
        // is still removed on its next open.
        CraftMerchantNms other = (CraftMerchantNms) Bukkit.createMerchant("Other");
        for (int i = 1; i <= 5; i++)
            other.getMerchant().offers.add(new MerchantRecipe(new ItemStack(EMERALD, i), null, new ItemStack(GEM, 1)));
        player.openMerchant(other, true);
        server.tick(1);
        assertEquals(5, other.getMerchant().offers.size());

        player.getHandle().inventory.items.set(0, new ItemStack(Items.a, 0));
        openMerchant();
        assertEquals(3, merchant.getMerchant().offers.size());
    }
}
