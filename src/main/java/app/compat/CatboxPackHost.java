/*
 * Pack host that uploads through CatboxUploader, gated by a privacy acceptance kept in its own
 * catbox cache file.
 */
package app.compat;

import org.bukkit.plugin.Plugin;

public class CatboxPackHost extends PrivacyGatedHost {
    public CatboxPackHost(Plugin plugin, ResourcePackManager settings) {
        super(plugin, "catbox", settings, "", "catbox");
        setUploader(new CatboxUploader(this));
    }
}
