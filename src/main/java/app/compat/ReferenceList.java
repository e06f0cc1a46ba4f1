/*
 * Collects the asset references found in one JSON document and keeps the document and its
 * normalized path alongside them. References are appended in call order and duplicates are kept,
 * since a plain list holds them.
 */
package app.compat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lonelibs.com.alibaba.fastjson2.JSONObject;

public class ReferenceList
{
    public final String path;
    public final JSONObject json;
    public final List<AssetReference> references;

    public ReferenceList(String path, JSONObject json)
    {
        this.path = PathUtil.normalize(path);
        this.json = json;
        this.references = new ArrayList<>();
    }

    public void addReference(AssetReference reference)
    {
        this.references.add(reference);
    }

    public void addReference(String path, String name)
    {
        addReference(new AssetReference(path, name));
    }

    public void addFileReference(File file, String name)
    {
        addReference(new AssetReference(file, name));
    }
}
