/*
 * Removes every recipe key starting with RecipeFeature.CUSTOM_PREFIX from both key lists of each
 * outgoing RECIPES packet. The remaining keys keep their order. RecipeSyncManager registers this
 * listener at LOWEST priority, so its rewrite runs before listeners of higher priority.
 */
package app.compat;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutRecipes;
import net.minecraft.resources.MinecraftKey;

import org.bukkit.plugin.Plugin;

class RecipesPacketFilter extends PacketAdapter {
    final RecipeFeature owner;
    RecipesPacketFilter(RecipeFeature owner, Plugin plugin, ListenerPriority priority, PacketType... types) {
        super(plugin, priority, types);
        this.owner = owner;
    }
    
    public void onPacketSending(final PacketEvent event) {
        PacketPlayOutRecipes recipesPacket = (PacketPlayOutRecipes) event.getPacket().getHandle();
        List<MinecraftKey> recipes = new ArrayList<>();
        List<MinecraftKey> highlights = new ArrayList<>();
        // Fresh lists are filled and written back, so the lists the packet held on arrival are not
        // modified. A packet whose keys are all custom goes out with two empty lists.
        for (var key : recipesPacket.b()) {
            if (key.b().startsWith(RecipeFeature.CUSTOM_PREFIX)) {
                continue;
            }
            recipes.add(key);
        }
        for (var key : recipesPacket.c()) {
            if (key.b().startsWith(RecipeFeature.CUSTOM_PREFIX)) {
                continue;
            }
            highlights.add(key);
        }
        // recipes comes from b() and highlights from c(). They are written back to modifier
        // positions 1 and 2 in that order.
        event.getPacket().getModifier().write(1, recipes);
        event.getPacket().getModifier().write(2, highlights);
    }
}
