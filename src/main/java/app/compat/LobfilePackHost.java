/*
 * Pack host that uploads through LobfileUploader, gated by a privacy acceptance cached under the
 * lobfile name.
 */
package app.compat;

import org.bukkit.plugin.Plugin;

public class LobfilePackHost extends PrivacyGatedHost {
    public LobfilePackHost(Plugin plugin, ResourcePackManager settings) {
        super(plugin, "lobfile", settings, "https://lobfile.com/privacy-policy", "lobfile");
        setUploader(new LobfileUploader());
    }
}
