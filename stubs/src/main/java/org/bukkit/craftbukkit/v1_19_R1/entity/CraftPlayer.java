// Stand-in for CraftBukkit's CraftPlayer of v1_19_R1: recipe packets at login, ghost-recipe answers to auto-recipe.
package org.bukkit.craftbukkit.v1_19_R1.entity;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayInAutoRecipe;
import net.minecraft.network.protocol.game.PacketPlayOutAutoRecipe;
import net.minecraft.network.protocol.game.PacketPlayOutRecipeUpdate;
import net.minecraft.network.protocol.game.PacketPlayOutRecipes;
import net.minecraft.resources.MinecraftKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.IRecipe;

import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayerNms;

public class CraftPlayer extends CraftPlayerNms {
    public CraftPlayer(CraftServer server, String name) {
        super(server, name);
        // While logging in, the player is sent every recipe, then the recipe book's known and highlighted ids.
        List<IRecipe<?>> recipes = new ArrayList<>();
        MinecraftServer.getServer().aE().c.values().forEach(map -> recipes.addAll(map.values()));
        List<MinecraftKey> keys = new ArrayList<>();
        recipes.forEach(recipe -> keys.add(recipe.f()));
        send(new PacketPlayOutRecipeUpdate(recipes));
        send(new PacketPlayOutRecipes(PacketPlayOutRecipes.Action.INIT, keys, keys, false));
    }

    // A request to fill the crafting grid is answered with the recipe's ghost.
    @Override
    public void handleClientPacket(Object packet) {
        // Always answers with the ghost and moves no items; the server itself fills the grid when
        // the player holds the ingredients.
        if (packet instanceof PacketPlayInAutoRecipe request) {
            send(new PacketPlayOutAutoRecipe(request.b(), request.c()));
        }
    }

    private void send(Object packet) {
        ProtocolLibrary.getProtocolManager().sendServerPacket(this, PacketContainer.fromPacket(packet), true);
    }
}
