/*
 * Gives RecipeFeature access to the server's recipe registry. register wires three packet
 * listeners that all share this instance as owner. The other methods look up, reorder or remove
 * recipes in the CraftingManager from MinecraftServer.getServer().aE(), pass recipe lists to a
 * player, and null a field of a furnace's recipe manager by reflection.
 */
package app.compat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import lonelibs.dev.lone.fastnbt.nms.Version;

import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.CraftingManager;
import net.minecraft.world.item.crafting.IRecipe;
import net.minecraft.world.item.crafting.Recipes;
import net.minecraft.world.level.block.entity.TileEntityFurnace;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.craftbukkit.v1_19_R1.block.CraftFurnace;
import org.bukkit.craftbukkit.v1_19_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_19_R1.util.CraftNamespacedKey;
import org.bukkit.entity.Player;

@NmsImplementation(type = RecipeFeature.class, version = Version.v1_19_R1)
public class RecipeSyncManager extends RecipeFeature implements Registrable {
    @Override
    public void register() {
        // RECIPE_UPDATE and RECIPES are filtered on the way out. RECIPES runs at LOWEST priority,
        // so its rewrite happens before listeners of higher priority see the packet.
        recipeUpdateListener = new RecipeUpdateListener(this, plugin, ListenerPriority.NORMAL, PacketType.Play.Server.RECIPE_UPDATE);
        recipesListener = new RecipesPacketFilter(this, plugin, ListenerPriority.LOWEST, PacketType.Play.Server.RECIPES);
        recipeBookListener = new RecipeBookAdapter(
                this,
                new PacketAdapter.AdapterParameteters().plugin(plugin).listenerPriority(ListenerPriority.NORMAL).types(PacketType.Play.Client.AUTO_RECIPE,
                        PacketType.Play.Server.AUTO_RECIPE)
        );
        registerListeners();
    }

    @Override
    public void unregister() {
        // The interface's default unregister runs before the packet listeners are removed.
        Registrable.super.unregister();
        unregisterListeners();
    }
    @Override
    public LinkedList lookupRecipes(Collection values) {
        LinkedList recipes = new LinkedList<>();
        final CraftingManager manager = MinecraftServer.getServer().aE();
        for (NamespacedKey key : (Collection<NamespacedKey>) values) {
            Optional<? extends IRecipe<?>> recipe = manager.a(CraftNamespacedKey.toMinecraft(key));
            recipe.ifPresent(recipes::add);
        }
        return recipes;
    }

    @Override
    public Object getRecipe(NamespacedKey key) {
        // Gives null instead of an empty Optional when no recipe has this key.
        return MinecraftServer.getServer().aE().a(CraftNamespacedKey.toMinecraft(key)).orElse(null);
    }

    @Override
    public Object toNativeKey(NamespacedKey key) {
        // Built from the key's namespace:key string form.
        return new MinecraftKey(key.toString());
    }

    @Override
    public void sendRecipes(Player player, List recipes) {
        CraftPlayer craftPlayer = (CraftPlayer) player;
        // The list is passed to the player's handle as given, with no check on its element type.
        craftPlayer.getHandle().a(recipes);
    }

    @Override
    public void moveFirstRecipeToEnd() {
        Object2ObjectLinkedOpenHashMap<MinecraftKey, IRecipe<?>> map =
                MinecraftServer.getServer().aE().c.get(Recipes.a);
        IRecipe<?> firstRecipe = map.get(map.firstKey());
        map.removeFirst();
        map.put(firstRecipe.f(), firstRecipe);
    }

    @Override
    public void removeCustomRecipes() {
        List<MinecraftKey> toRemove = new ArrayList<>();
        CraftingManager manager = MinecraftServer.getServer().aE();
        // Custom entries are removed from each inner map in place, and their keys are collected.
        // manager.removeRecipe is called for those keys only after every map has been iterated, so
        // it never runs during a removeIf pass.
        for (Object2ObjectLinkedOpenHashMap<MinecraftKey, IRecipe<?>> map : manager.c.values()) {
            map.entrySet().removeIf(entry -> {
                if (entry.getKey().b().startsWith(RecipeFeature.CUSTOM_PREFIX)) {
                    toRemove.add(entry.getKey());
                    return true;
                }
                return false;
            });
        }
        for (MinecraftKey key : toRemove) {
            manager.removeRecipe(key);
        }
    }

    /**
     * Looked up once at class load through ReflectionUtil.findField, by the field type
     * CraftingManager.a on TileEntityFurnace.
     */
    static Field recipeManagerField = ReflectionUtil.findField(TileEntityFurnace.class, CraftingManager.a.class);
    /**
     * Set on the first resetFurnaceRecipes call from the runtime class of that furnace's manager,
     * then reused for every later furnace.
     */
    static Field recipeMapField = null;

    @Override
    public void resetFurnaceRecipes(Furnace furnace) {
        TileEntityFurnace tile = (TileEntityFurnace) ((CraftFurnace)furnace).getTileEntity();
        var recipeManager = (CraftingManager.a)ReflectionUtil.getFieldValue(recipeManagerField, tile);
        if (recipeMapField == null) {
            recipeMapField = ReflectionUtil.findField(recipeManager.getClass(), MinecraftKey.class);
        }
        assert recipeMapField != null;
        // The assert is checked only when assertions are enabled. Only this furnace's manager
        // object has its MinecraftKey-typed field set to null.
        ReflectionUtil.setFieldValue(recipeMapField, recipeManager, null);
    }
}
