package app.compat;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import dev.lone.itemsadder.Main;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Version-specific recipe handling: hides the plug-in's own recipes (namespace starting with
 * CUSTOM_PREFIX) from the recipe packets and edits the server's recipe maps.
 */
public abstract class RecipeFeature {
    /**
     * Compared with the namespace start of "namespace:path" keys.
     */
    public static final String CUSTOM_PREFIX = "custom_";

    /**
     * Keyed by player; ConcurrentHashMap takes no null key, so a null player throws.
     */
    static final Map<Player, Boolean> recipeBookStates = new ConcurrentHashMap<>();

    Plugin plugin = Main.getInstance();
    PacketAdapter recipeUpdateListener;
    PacketAdapter recipesListener;
    PacketAdapter recipeBookListener;
    /** Stripped recipe copies by recipe id; packets are sent from any thread. */
    final Map recipeCache = new ConcurrentHashMap<>();
    boolean enabled = true;

    public abstract void register();

    public abstract LinkedList lookupRecipes(Collection values);

    public abstract Object getRecipe(NamespacedKey key);

    public abstract Object toNativeKey(NamespacedKey key);

    public abstract void sendRecipes(Player player, List recipes);

    public abstract void moveFirstRecipeToEnd();

    public abstract void removeCustomRecipes();

    public abstract void resetFurnaceRecipes(Furnace furnace);

    /**
     * All three listeners must be set before this is called.
     */
    void registerListeners() {
        PacketSender.addListener(recipeUpdateListener);
        PacketSender.addListener(recipesListener);
        PacketSender.addListener(recipeBookListener);
    }

    /**
     * Removes the same three adapters that registerListeners added.
     */
    void unregisterListeners() {
        PacketSender.removeListener(recipeUpdateListener);
        PacketSender.removeListener(recipesListener);
        PacketSender.removeListener(recipeBookListener);
    }

    /**
     * A client asking to fill the grid with a hidden recipe (key "namespace:path") is not passed
     * on to the server.
     */
    void handleRecipeBook(PacketEvent event, PacketContainer packet, String key) {
        // "custom_pack:sword" is held back; "minecraft:stone" passes.
        if (isEnabledFor(event.getPlayer()) && key.startsWith(CUSTOM_PREFIX)) {
            event.setCancelled(true);
        }
    }

    boolean isEnabledFor(Player player) {
        // Here the answer depends only on enabled, not on the player.
        return enabled;
    }

    static void setRecipeBookState(Player player, boolean open) {
        // The latest state replaces any earlier one for that player.
        recipeBookStates.put(player, open);
    }
}
