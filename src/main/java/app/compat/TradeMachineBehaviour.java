package app.compat;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

/**
 * A trade GUI: title, permission, background textures and its trades in file order (id to result, slot1, slot2).
 */
public abstract class TradeMachineBehaviour extends Behaviour {
    final String title;
    String permission;
    String leftTexture;
    String rightTexture;
    int titleOffset;
    String builtTitle;
    /**
     * Insertion order is kept. A repeated id replaces the earlier trade but keeps its place.
     */
    final Map<String, ItemStack[]> trades = new LinkedHashMap<>();

    protected TradeMachineBehaviour(ItemDefinition item, String title) {
        super(item);
        this.title = title;
        // Stays the bare title until build() runs.
        this.builtTitle = title;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setLeftTexture(String glyph) {
        this.leftTexture = glyph;
    }

    public void setRightTexture(String glyph) {
        this.rightTexture = glyph;
    }

    public void setTitleOffset(int titleOffset) {
        this.titleOffset = titleOffset;
    }

    /**
     * The GUI title: the texture glyphs that exist, then the title.
     */
    public void build() {
        // For example, left "L", no right texture and title "Shop" give "LShop". titleOffset is
        // not used here.
        builtTitle = (leftTexture == null ? "" : leftTexture) + (rightTexture == null ? "" : rightTexture) + title;
    }

    public void addTrade(String id, ItemStack result, ItemStack ingredient1, ItemStack ingredient2) {
        trades.put(id, new ItemStack[]{result, ingredient1, ingredient2});
    }
}
