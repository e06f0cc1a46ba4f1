/*
 * Holds messages parsed from MiniMessage text under string keys, in a primary map and a fallback
 * map. It serves them as Adventure components, JSON or legacy section-sign text. Lookup prefers
 * the primary map and then tries the fallback map. A key found in neither map is itself parsed as
 * MiniMessage, so every getter returns usable text for any key. Each message is parsed once, when
 * it is stored.
 */
package app.compat;

import dev.lone.LoneLibs.chat.Comp;

import java.util.HashMap;

import lonelibs.net.kyori.adventure.text.Component;

public class MessageStore {
    final HashMap fallbackMessages = new HashMap();
    final HashMap primaryMessages = new HashMap();

    /**
     * Replaces any earlier primary entry with the same key. A fallback entry with that key stays
     * in place but is hidden while the primary entry exists.
     */
    public void putPrimary(String key, String text) {
        this.primaryMessages.put(key, MessageText.of(Comp.minimessage(text)));
    }

    public void putFallback(String key, String text) {
        this.fallbackMessages.put(key, MessageText.of(Comp.minimessage(text)));
    }

    public Component getComponent(String key) {
        if (hasMessage(key)) {
            MessageText entry = findEntry(key);
            return entry == null ? Comp.minimessage(key) : entry.component;
        }
        return Comp.minimessage(key);
    }

    public String getJson(String key) {
        if (hasMessage(key)) {
            MessageText entry = findEntry(key);
            return entry == null ? Comp.componentToJson(Comp.minimessage(key)) : entry.json;
        }
        return Comp.componentToJson(Comp.minimessage(key));
    }

    public String getLegacy(String key) {
        return getLegacyWithOptions(key, false);
    }

    public String getLegacyWithOptions(String key, boolean keepLeadingWhite) {
        String legacy;
        if (hasMessage(key)) {
            MessageText entry = findEntry(key);
            legacy = entry == null ? Comp.legacy(Comp.minimessage(key)) : entry.toLegacyText();
        } else {
            legacy = Comp.legacy(Comp.minimessage(key));
        }
        // Drops a leading white color code unless it should be kept.
        if (!keepLeadingWhite && legacy.startsWith("\u00a7f")) {
            legacy = legacy.substring(2);
        }
        return legacy;
    }

    public boolean hasMessage(String key) {
        return this.primaryMessages.containsKey(key) || this.fallbackMessages.containsKey(key);
    }

    MessageText findEntry(String key) {
        MessageText messageText = (MessageText) this.primaryMessages.get(key);
        if (messageText == null) {
            messageText = (MessageText) this.fallbackMessages.get(key);
        }
        return messageText;
    }
}
