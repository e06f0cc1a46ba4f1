/*
 * Adds typed reads of a model's parent, display and textures fields on top of a loaded JSON
 * resource; each getter casts the parsed value to an object.
 */
package app.compat;

import lonelibs.com.alibaba.fastjson2.JSONObject;

public class ModelJson extends JsonResource
{
    public ModelJson(String filepath)
    {
        super(filepath);
    }

    public String getParent()
    {
        return ((JSONObject) json).getString("parent");
    }

    public boolean hasDisplay()
    {
        return ((JSONObject) json).containsKey("display");
    }

    public JSONObject getDisplay()
    {
        return ((JSONObject) json).getJSONObject("display");
    }

    public JSONObject getTextures()
    {
        return ((JSONObject) json).getJSONObject("textures");
    }

    public boolean hasTextures()
    {
        return ((JSONObject) json).containsKey("textures");
    }

    public int getTextureCount()
    {
        // Returns 0 instead of failing when the model has no textures block.
        if (!hasTextures()) return 0;
        return getTextures().entrySet().size();
    }
}
