/*
 * Reads a UTF-8 file into a fastjson2 object, merges two objects shallowly and writes an object
 * back to compact JSON text.
 */
package app.compat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import lonelibs.com.alibaba.fastjson2.JSON;
import lonelibs.com.alibaba.fastjson2.JSONObject;

public class JsonSerializer
{
    public static JSONObject read(File file) throws IOException
    {
        return JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Puts every top-level entry of from into into; same keys are replaced.
     */
    public static void merge(JSONObject into, JSONObject from)
    {
        // The merge is shallow: for example, into {a:{x:1}} and from {a:{y:2}} give {a:{y:2}},
        // because a nested object is replaced whole.
        into.putAll(from);
    }

    public static String serialize(JSONObject json)
    {
        return json.toJSONString();
    }
}
