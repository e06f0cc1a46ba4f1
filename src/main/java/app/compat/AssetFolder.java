/*
 * Enumerates asset subfolders, each constant holding its folder name as a string.
 */
package app.compat;

public enum AssetFolder {
    TEXTURES("textures"),
    MODELS("models");

    final String folder;

    AssetFolder(String folder) {
        this.folder = folder;
    }
}
