/*
 * Pairs a normalized asset path with a name inside that asset. Equality needs both to match, while
 * the hash uses only the name, so equal references still hash alike.
 */
package app.compat;

import java.io.File;

public class AssetReference
{
    public final String path; //path to referenced asset
    public final String name; //name inside the referenced asset

    public AssetReference(String path, String name)
    {
        // A name containing '#' throws before any field is set.
        if (name.contains("#"))
            throw new IllegalArgumentException("Special references are not accepted! '" + name + "'");
        this.name = name;
        this.path = PathUtil.normalize(path);
    }

    public AssetReference(File file, String name)
    {
        this(file.getAbsolutePath(), name);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof AssetReference && path.equals(((AssetReference) o).path) && name.equals(((AssetReference) o).name);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode();
    }
}
