package app.compat;

import java.util.HashMap;
import java.util.Map;

/**
 * GUI textures by namespaced ID, each the font glyph that draws it in a title.
 */
public class GuiTextures {
    final Map<String, String> glyphs = new HashMap<>();

    public String getTexture(String id) {
        // An unknown ID gives null, not an empty glyph.
        return glyphs.get(id);
    }
}
