/*
 * Loads a JSON document from the plugin's bundled resources at construction and records any
 * failure instead of throwing. Callers check hasError, or use loadOrElse, before reading. They
 * then take the parsed value as an object or an array through casts that the caller chooses.
 */
package app.compat;

import dev.lone.itemsadder.Main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import lonelibs.com.alibaba.fastjson2.JSON;
import lonelibs.com.alibaba.fastjson2.JSONArray;
import lonelibs.com.alibaba.fastjson2.JSONObject;
import lonelibs.com.alibaba.fastjson2.JSONReader;

public class JsonResource
{
    protected String path;
    protected Object json;
    private Exception error = null;

    public JsonResource(String filepath)
    {
        final InputStream res = Main.getInstance().getResource(filepath);
        // A missing resource leaves path and json null and sets the error, so hasError reports
        // true.
        if (res == null)
        {
            error = new IOException("OriginalAsset: No vanilla model file: '" + filepath + "'");
            return;
        }
        try
        {
            this.path = filepath;
            // readAny accepts any top-level JSON value; whether it is an object or an array is
            // only checked when a getter casts it.
            JSONReader reader = JSONReader.of(new InputStreamReader(res, StandardCharsets.UTF_8));
            this.json = reader.readAny();
            reader.close();
        }
        catch (Exception ex)
        {
            error = ex;
        }
    }

    /**
     * Exactly one of the two callbacks runs, receiving the resource itself, chosen by hasError.
     */
    public static void loadOrElse(String filepath, Consumer<JsonResource> ifResourceLoaded, Consumer<JsonResource> ifErrorFn)
    {
        final JsonResource r = new JsonResource(filepath);
        if (r.hasError())
            ifErrorFn.accept(r);
        else
            ifResourceLoaded.accept(r);
    }

    public String getPath()
    {
        return this.path;
    }

    public boolean hasError()
    {
        return this.error != null;
    }

    public Exception getError()
    {
        return error;
    }

    public JSONArray getArray()
    {
        return ((JSONArray) json);
    }

    public JSONObject getObject()
    {
        return ((JSONObject) json);
    }

    public JSONObject getObjectField(String field)
    {
        return getObject().getJSONObject(field);
    }

    public JSONArray getArrayField(String field)
    {
        return getObject().getJSONArray(field);
    }

    /**
     * Copies through fastjson2 and casts the copy to an object, so this suits object documents.
     */
    public JSONObject copyJson()
    {
        return (JSONObject) JSON.copy(json);
    }
}
