/*
 * Handles the AUTO_RECIPE packets that RecipeSyncManager registers in both directions. An incoming
 * packet has the MinecraftKey at modifier index 1 passed as a string to owner.handleRecipeBook. An
 * outgoing packet, for players accepted by owner.isEnabledFor, is cancelled after the recipe book
 * state is set to false.
 */
package app.compat;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import net.minecraft.resources.MinecraftKey;

class RecipeBookAdapter extends PacketAdapter {
    final RecipeFeature owner;
    RecipeBookAdapter(RecipeFeature owner, AdapterParameteters params) {
        super(params);
        this.owner = owner;
    }
    @Override
    public void onPacketReceiving(PacketEvent event) {
        PacketContainer packet = event.getPacket();
        MinecraftKey recipe = (MinecraftKey)packet.getModifier().read(1);
        owner.handleRecipeBook(event, packet, recipe.toString());
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        if (!owner.isEnabledFor(event.getPlayer())) {
            return;
        }
        RecipeFeature.setRecipeBookState(event.getPlayer(), false);
        event.setCancelled(true);
    }
}
