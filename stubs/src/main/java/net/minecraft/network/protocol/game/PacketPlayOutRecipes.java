// Stand-in for the server's recipe-book packet: known and highlighted recipe ids.
package net.minecraft.network.protocol.game;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.MinecraftKey;

public class PacketPlayOutRecipes {
    public enum Action { INIT, ADD, REMOVE }

    private Action action;
    private List<MinecraftKey> recipes;
    private List<MinecraftKey> highlights;
    /**
     * A single flag in this stub, where the server's packet carries a recipe-book settings object.
     */
    private boolean bookOpen;

    public PacketPlayOutRecipes() {
    }

    public PacketPlayOutRecipes(Action action, List<MinecraftKey> recipes, List<MinecraftKey> highlights, boolean bookOpen) {
        this.action = action;
        this.recipes = new ArrayList<>(recipes);
        this.highlights = new ArrayList<>(highlights);
        this.bookOpen = bookOpen;
    }

    /** Known recipes. */
    public List<MinecraftKey> b() {
        return recipes;
    }

    /** Highlighted recipes. */
    public List<MinecraftKey> c() {
        return highlights;
    }
}
