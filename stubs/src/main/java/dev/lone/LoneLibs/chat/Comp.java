// Stand-in for the maker's chat library: hands on to Adventure (relocated under lonelibs. when the jar is shaded).
package dev.lone.LoneLibs.chat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class Comp {
    public static Component minimessage(String text) {
        return MiniMessage.miniMessage().deserialize(text);
    }

    public static String componentToJson(Component component) {
        return GsonComponentSerializer.gson().serialize(component);
    }

    public static String legacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
