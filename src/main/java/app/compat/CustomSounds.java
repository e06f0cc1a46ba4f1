/*
 * Builds one merged sound-definition object from the minecraft/sounds.json of each pack folder. If
 * both the custom-sounds option and the custom-blocks feature are on, it then adds entries from a
 * bundled block-sounds template. Each pack file is validated before merging, and a file with any
 * bad entry is skipped whole with a warning. Template entries are filtered by the step and block
 * sound options and written through putEntry.
 */
package app.compat;

import java.io.File;
import java.util.Map;

import lonelibs.com.alibaba.fastjson2.JSONException;
import lonelibs.com.alibaba.fastjson2.JSONObject;

public class CustomSounds
{
    public static JSONObject loadCustomSounds()
    {
        JSONObject result = new JSONObject();
        // Folders are visited in the locator's order, and each valid file is merged into the same
        // result object.
        for (File folder : PackFileLocator.getInstance().folders)
        {
            File packSounds = new File(folder, "minecraft/sounds.json");
            if (!packSounds.exists()) continue;
            try
            {
                JSONObject json = JsonSerializer.read(packSounds);
                if (!validateSounds(json))
                {
                    ConsoleLog.warn("Error opening a custom sounds file. Make sure it's valid or delete it. File: " + PathUtil.format(packSounds.getAbsolutePath()));
                    continue;
                }
                JsonSerializer.merge(result, json);
            }
            catch (JSONException ex)
            {
                ConsoleLog.warn("Malformed JSON file. File: " + PathUtil.format(packSounds.getAbsolutePath()));
                ConsoleLog.warn(ex.getMessage());
            }
            catch (Throwable ex)
            {
                ConsoleLog.error("Error opening a custom sounds file. Make sure it's valid or delete it. File: " + PathUtil.format(packSounds.getAbsolutePath()), ex);
            }
        }

        // The pack files above are merged whatever these flags are; only the template step depends
        // on them.
        if (!Options.customSounds) return result;
        if (!Features.customBlocks) return result;

        final JsonResource blocksSounds = new JsonResource("templates/custom_blocks_sounds.json");
        if (!blocksSounds.hasError())
        {
            for (Map.Entry entry : blocksSounds.getObject().entrySet())
            {
                final String basePropertyName = (String) entry.getKey();
                // Keys ending in '.step' are governed only by stepSounds and every other key by
                // blockSounds. For example, 'block.stone.step' is skipped when stepSounds is off
                // even if blockSounds is on.
                if (basePropertyName.endsWith(".step"))
                {
                    if (Options.stepSounds)
                    {
                        putEntry(result, entry, basePropertyName);
                    }
                    continue;
                }
                if (Options.blockSounds)
                {
                    putEntry(result, entry, basePropertyName);
                }
            }
        }

        return result;
    }

    /**
     * Checks every entry rather than stopping at the first bad one, so all problems are warned
     * about in one pass; an empty object passes.
     */
    private static boolean validateSounds(JSONObject json)
    {
        final String wikiWarn = "Refer to the wiki: https://wiki.example/ia-wiki-sounds";
        boolean ok = true;
        for (Map.Entry<String, Object> entry : json.entrySet())
        {
            if (!(entry.getValue() instanceof JSONObject))
            {
                ConsoleLog.warn("Custom sound '" + entry.getKey() + "' has invalid value. " + wikiWarn);
                ok = false;
                continue;
            }
            if (!((JSONObject) entry.getValue()).containsKey("sounds"))
            {
                ConsoleLog.warn("Custom sound '" + entry.getKey() + "' has no 'sounds' property. " + wikiWarn);
                ok = false;
            }
        }
        return ok;
    }

    private static void putEntry(JSONObject json, Map.Entry entry, String basePropertyName)
    {
        if (basePropertyName.startsWith("block."))
        {
            // An existing value under 'block.x', for example from a pack file, is moved to
            // 'internal.block.x' before the template overwrites 'block.x', so both definitions
            // stay. Keys not starting with 'block.' are simply overwritten.
            if (json.containsKey(basePropertyName))
            {
                //We will rename previous entry on this property.
                JSONObject previous = (JSONObject) json.get(basePropertyName);
                putValue(json, "internal." + basePropertyName, previous);
            }
            putValue(json, basePropertyName, entry.getValue());
        }
        else
        {
            putValue(json, basePropertyName, entry.getValue());
        }
    }

    private static void putValue(JSONObject json, String property, Object value)
    {
        json.put(property, value);
    }
}
