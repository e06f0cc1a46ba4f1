/*
 * Tests the recipe feature on a v1_19_R1 server. Before each start, the crafting manager's recipe
 * maps are emptied and filled with three ordinary recipes and two whose keys begin with
 * RecipeFeature.CUSTOM_PREFIX. The shaped recipe's ingredient has a tag with display, attribute,
 * Bukkit value and custom-item entries. The tests check what the join packets contain and how
 * client auto-recipe requests for hidden recipes are handled. They also call the feature's lookup,
 * send, reorder, removal and furnace reset methods and check the live manager maps afterwards.
 */
package app.compat;

import static org.junit.jupiter.api.Assertions.*;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;

import dev.lone.itemsadder.Main;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.protocol.game.PacketPlayInAutoRecipe;
import net.minecraft.network.protocol.game.PacketPlayOutRecipeUpdate;
import net.minecraft.network.protocol.game.PacketPlayOutRecipes;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingManager;
import net.minecraft.world.item.crafting.FurnaceRecipe;
import net.minecraft.world.item.crafting.IRecipe;
import net.minecraft.world.item.crafting.RecipeItemStack;
import net.minecraft.world.item.crafting.Recipes;
import net.minecraft.world.item.crafting.ShapedRecipes;
import net.minecraft.world.item.crafting.ShapelessRecipes;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.v1_19_R1.block.CraftFurnace;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Recipe packets, recipe book and recipe edits on v1_19_R1.
 */
class RecipesR119Test
{
    static final Item STICK = new Item("stick", 0);
    static final MinecraftKey SHAPED = new MinecraftKey("minecraft:wand");
    static final MinecraftKey SHAPELESS = new MinecraftKey("minecraft:dust");
    static final MinecraftKey SMELT = new MinecraftKey("minecraft:ash");
    static final MinecraftKey CUSTOM = new MinecraftKey(RecipeFeature.CUSTOM_PREFIX + "demo:ruby");
    static final MinecraftKey CUSTOM_SMELT = new MinecraftKey(RecipeFeature.CUSTOM_PREFIX + "demo:melt");

    @TempDir
    Path dir;
    CraftServer server;
    ProtocolManager manager = ProtocolLibrary.getProtocolManager();
    /**
     * Read when the test instance is built, before start() starts the server; start() then edits
     * its maps directly.
     */
    CraftingManager recipes = MinecraftServer.getServer().aE();
    ItemStack tagged;

    @BeforeEach
    void start()
    {
        manager.clearSentPackets();
        // Each inner map is emptied rather than the outer one, so the per-type maps that add()
        // fetches still exist.
        recipes.c.values().forEach(Map::clear);
        // tagged has one entry the client copy should keep (the display Name). The copy should
        // lose the rest: Lore inside display, AttributeModifiers, PublicBukkitValues and the KEY
        // compound.
        tagged = new ItemStack(STICK, 1);
        tagged.tag = new NBTTagCompound();
        NBTTagCompound display = new NBTTagCompound();
        display.map.put("Name", "Wand");
        display.map.put("Lore", List.of("old"));
        tagged.tag.map.put("display", display);
        tagged.tag.map.put("AttributeModifiers", List.of(new NBTTagCompound()));
        tagged.tag.map.put("PublicBukkitValues", new NBTTagCompound());
        tagged.tag.map.put(MerchantTrades.KEY, new NBTTagCompound());
        // The crafting map keeps insertion order (shaped, custom, shapeless), and the reorder and
        // removal assertions below depend on it.
        add(Recipes.a, new ShapedRecipes(SHAPED, 1, 1, List.of(new RecipeItemStack(tagged)), new ItemStack(STICK, 2)));
        add(Recipes.a, new ShapedRecipes(CUSTOM, 1, 1, List.of(new RecipeItemStack(new ItemStack(STICK, 1))), new ItemStack(STICK, 3)));
        add(Recipes.a, new ShapelessRecipes(SHAPELESS, List.of(new RecipeItemStack(new ItemStack(STICK, 1))), new ItemStack(STICK, 4)));
        add(Recipes.b, new FurnaceRecipe(SMELT, new RecipeItemStack(new ItemStack(STICK, 1)), new ItemStack(STICK, 1)));
        add(Recipes.b, new FurnaceRecipe(CUSTOM_SMELT, new RecipeItemStack(new ItemStack(STICK, 1)), new ItemStack(STICK, 1)));
        server = TestServer.start(dir, "v1_19_R1");
    }

    @AfterEach
    void stop()
    {
        server.shutdown();
    }

    private void add(Recipes<?> type, IRecipe<?> recipe)
    {
        // Recipes are keyed by the same f() accessor that ids() uses, so map keys and listed ids
        // compare equal.
        recipes.c.get(type).put(recipe.f(), recipe);
    }

    private <T> T sent(Player player, PacketType type, Class<T> handle)
    {
        // Returns the first sent packet of the type, cast to the handle class, or null when none
        // was sent.
        return manager.getSentPackets(player).stream().filter(c -> c.getType() == type)
                .map(c -> handle.cast(c.getHandle())).findFirst().orElse(null);
    }

    private static List<MinecraftKey> ids(List<IRecipe<?>> list)
    {
        return list.stream().map(IRecipe::f).toList();
    }

    @Test
    void joinPacketsHideCustomRecipesAndStripNbtOfCopies()
    {
        // Both settings are static and are set before the join whose packets they affect.
        Settings.stripRecipeNbt = true;
        Settings.debug = true;
        Player p = server.join("P");

        List<IRecipe<?>> update = sent(p, PacketType.Play.Server.RECIPE_UPDATE, PacketPlayOutRecipeUpdate.class).b();
        // Only the three non-custom recipes reach the client, in their insertion order within each
        // type.
        assertEquals(List.of(SHAPED, SHAPELESS, SMELT), ids(update));
        // Digs from the first sent recipe down to the tag of its ingredient copy, which keeps
        // display with only Name.
        NBTTagCompound copy = update.get(0).a().get(0).a()[0].t();
        assertEquals(Map.of("Name", "Wand"), copy.p("display").map);
        assertEquals(List.of("display"), List.copyOf(copy.map.keySet()));
        // The server's own ingredient still has every entry, so the stripping worked on a copy.
        assertEquals(List.of("old"), tagged.tag.p("display").map.get("Lore"));
        assertTrue(tagged.tag.e(MerchantTrades.KEY));
        assertTrue(tagged.tag.e("AttributeModifiers"));
        assertTrue(tagged.tag.e("PublicBukkitValues"));
        PacketPlayOutRecipes book = sent(p, PacketType.Play.Server.RECIPES, PacketPlayOutRecipes.class);
        assertEquals(List.of(SHAPED, SHAPELESS, SMELT), book.b());
        assertEquals(List.of(SHAPED, SHAPELESS, SMELT), book.c());
        List<String> lines = server.getConsoleLines();
        // Three recipes are cleaned, but only one tag changes, because the other ingredients have
        // no tag.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("Cleaned 3 recipes.")));
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("Cleaned 1 NBT.")));
        // The optional minus lets a negative time match the pattern, so the range check of 0 to
        // under 10000 ms catches it.
        Matcher time = Pattern.compile("Time (-?\\d+) ms\\.").matcher(String.join("\n", lines));
        assertTrue(time.find());
        assertTrue(Long.parseLong(time.group(1)) >= 0 && Long.parseLong(time.group(1)) < 10_000);

        Player q = server.join("Q");
        // A second join receives the very same recipe object, so the cleaned list is built once
        // and reused.
        assertSame(update.get(0), sent(q, PacketType.Play.Server.RECIPE_UPDATE, PacketPlayOutRecipeUpdate.class).b().get(0));
    }

    @Test
    void autoRecipeOfHiddenRecipeIsDroppedAndGhostAnswerCancelled()
    {
        Player p = server.join("P");
        // An auto-recipe request for a custom key never reaches the received packets.
        manager.receiveClientPacket(p, new PacketContainer(PacketType.Play.Client.AUTO_RECIPE, new PacketPlayInAutoRecipe(1, CUSTOM, false)));
        assertTrue(manager.getReceivedPackets(p).isEmpty());

        manager.receiveClientPacket(p, new PacketContainer(PacketType.Play.Client.AUTO_RECIPE, new PacketPlayInAutoRecipe(1, SHAPED, false)));
        assertEquals(1, manager.getReceivedPackets(p).size());
        // The vanilla request passes without any server answer, and recipeBookStates records false
        // for the player.
        assertNull(sent(p, PacketType.Play.Server.AUTO_RECIPE, Object.class));
        assertEquals(false, RecipeFeature.recipeBookStates.get(p));

        // With the feature switched off, the custom request passes and a server auto-recipe packet
        // naming that key is sent back.
        Main.recipeFeature.enabled = false;
        manager.receiveClientPacket(p, new PacketContainer(PacketType.Play.Client.AUTO_RECIPE, new PacketPlayInAutoRecipe(1, CUSTOM, false)));
        assertEquals(2, manager.getReceivedPackets(p).size());
        PacketContainer ghost = manager.getSentPackets(p).stream()
                .filter(c -> c.getType() == PacketType.Play.Server.AUTO_RECIPE).findFirst().orElseThrow();
        assertEquals(CUSTOM, ghost.getModifier().read(1));
    }

    @Test
    void lookupSendReorderRemoveAndFurnaceReset()
    {
        RecipeFeature feature = Main.recipeFeature;
        CraftPlayer p = (CraftPlayer) server.join("P");
        NamespacedKey missing = new NamespacedKey("demo", "missing");

        // An unknown key is dropped rather than returned as null, so the lookup yields only
        // SHAPED.
        List<?> found = feature.lookupRecipes(List.of(new NamespacedKey("minecraft", "wand"), missing));
        assertEquals(List.of(SHAPED), ids((List<IRecipe<?>>) found));
        assertNull(feature.getRecipe(missing));
        // toNativeKey keeps the namespace and the key unchanged.
        assertEquals(new MinecraftKey("demo:x"), feature.toNativeKey(new NamespacedKey("demo", "x")));
        feature.sendRecipes(p, found);
        assertEquals(found, p.getHandle().unlockedRecipes);

        // Moving the first crafting recipe to the end turns shaped, custom, shapeless into custom,
        // shapeless, shaped.
        feature.moveFirstRecipeToEnd();
        assertEquals(List.of(CUSTOM, SHAPELESS, SHAPED), List.copyOf(recipes.c.get(Recipes.a).keySet()));

        // Every prefixed key is removed from both the crafting and the furnace maps; the remaining
        // keys keep their order.
        feature.removeCustomRecipes();
        assertEquals(List.of(SHAPELESS, SHAPED), List.copyOf(recipes.c.get(Recipes.a).keySet()));
        assertEquals(List.of(SMELT), List.copyOf(recipes.c.get(Recipes.b).keySet()));
        assertNull(feature.getRecipe(new NamespacedKey(RecipeFeature.CUSTOM_PREFIX + "demo", "ruby")));

        Block block = server.getWorlds().get(0).getBlockAt(0, 64, 0);
        block.setType(Material.FURNACE);
        Furnace furnace = (Furnace) block.getState();
        // lastRecipe of the furnace's cached check is set to SMELT first, so the reset shows as it
        // becoming null.
        CraftingManager.CachedCheck check = (CraftingManager.CachedCheck) ((CraftFurnace) furnace).getTileEntity().quickCheck;
        check.lastRecipe = SMELT;
        feature.resetFurnaceRecipes(furnace);
        assertNull(check.lastRecipe);
    }
}
