package app.compat;

import dev.lone.LoneLibs.chat.Comp;

import java.util.HashMap;

import lonelibs.net.kyori.adventure.text.Component;

/**
 * Primary entries win over fallback entries with the same key. A key with no entry is parsed as
 * MiniMessage text itself.
 */
public class MessageStore {
    final HashMap fallbackMessages = new HashMap();
    final HashMap primaryMessages = new HashMap();

    /**
     * Putting an existing key again replaces its earlier entry.
     */
    public void putPrimary(String str, String str2) {
        this.primaryMessages.put(str, MessageText.of(Comp.minimessage(str2)));
    }

    public void putFallback(String str, String str2) {
        this.fallbackMessages.put(str, MessageText.of(Comp.minimessage(str2)));
    }

    public Component getComponent(String str) {
        // A null entry takes the same path as a missing key and parses the key text.
        if (hasMessage(str)) {
            MessageText findEntry = findEntry(str);
            return findEntry == null ? Comp.minimessage(str) : findEntry.component;
        }
        return Comp.minimessage(str);
    }

    public String getJson(String str) {
        if (hasMessage(str)) {
            MessageText findEntry = findEntry(str);
            return findEntry == null ? Comp.componentToJson(Comp.minimessage(str)) : findEntry.json;
        }
        return Comp.componentToJson(Comp.minimessage(str));
    }

    public String getLegacy(String str) {
        return getLegacyWithOptions(str, false);
    }

    public String getLegacyWithOptions(String str, boolean z) {
        String legacy;
        if (hasMessage(str)) {
            MessageText findEntry = findEntry(str);
            legacy = findEntry == null ? Comp.legacy(Comp.minimessage(str)) : findEntry.toLegacyText();
        } else {
            legacy = Comp.legacy(Comp.minimessage(str));
        }
        // Drops a leading white color code unless it should be kept.
        if (!z && legacy.startsWith("\u00a7f")) {
            // The white code is two characters, so this removes exactly one leading code.
            legacy = legacy.substring(2);
        }
        return legacy;
    }

    public boolean hasMessage(String str) {
        return this.primaryMessages.containsKey(str) || this.fallbackMessages.containsKey(str);
    }

    MessageText findEntry(String str) {
        MessageText messageText = (MessageText) this.primaryMessages.get(str);
        if (messageText == null) {
            messageText = (MessageText) this.fallbackMessages.get(str);
        }
        return messageText;
    }
}
