package app.compat;

import java.util.ArrayList;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The emote definition made from an `emotes:` entry with a `value:` section: a per-player value of that emote kept
 * within min and max, e.g. `wave_hello: {id: wave_hello, value: {min: 0, max: 10}}`.
 */
public class ValueEmote extends EmoteDefinition {
    public ValueEmote(String namespace, String id, String name, EmoteSettings settings, float value, float min, float max) {
        super(namespace, id, name, settings, 0, 0, true, true, true, true, value, min, max, new ArrayList<>());
    }

    public static void load(ConfigFile config) {
        ConfigurationSection emotes = config.getSection("emotes");
        for (String name : emotes.getKeys(false)) {
            ConfigurationSection entry = emotes.getConfigurationSection(name);
            ConfigurationSection value = entry.getConfigurationSection("value");
            // Entries without a value: section are skipped.
            if (value != null) {
                float min = (float) value.getDouble("min", 0);
                EmoteSettings settings = new EmoteSettings(entry.getBoolean("hide_equipment.helmet", false), entry.getBoolean("hide_equipment.mainhand", false),
                        entry.getBoolean("hide_equipment.offhand", false), entry.getBoolean("can_player_move", false));
                EmoteManager.instance().register(new ValueEmote(config.getString("info.namespace", ""), entry.getString("id", name), name, settings,
                        min, min, (float) value.getDouble("max", min)));
            }
        }
    }
}
