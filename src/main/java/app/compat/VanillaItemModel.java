/*
 * Loads the bundled template model for a Material from its lower-cased name, and builds the
 * matching minecraft:item model id.
 */
package app.compat;

import org.bukkit.Material;

public class VanillaItemModel extends ModelJson
{
    private final String modelId;

    public VanillaItemModel(Material mat)
    {
        super("templates/vanilla_items/" + mat.toString().toLowerCase() + ".json");
        modelId = "minecraft:item/" + mat.toString().toLowerCase();
    }

    public String getFirstTextureKey()
    {
        if (!hasTextures()) return null;
        // Returns the first key in the textures object's iteration order, or null when there is no
        // textures block.
        return getTextures().entrySet().stream().findFirst().get().getKey();
    }

    public String getItemModelId()
    {
        return modelId;
    }
}
