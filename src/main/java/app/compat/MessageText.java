/*
 * Wraps a parsed component together with its JSON form, which is computed once in the constructor.
 * Legacy text is rebuilt on every toLegacyText call.
 */
package app.compat;

import dev.lone.LoneLibs.chat.Comp;

import lonelibs.net.kyori.adventure.text.Component;

public class MessageText {
    public final String json;
    public final Component component;

    public MessageText(Component component) {
        this.component = component;
        this.json = Comp.componentToJson(component);
    }

    public static MessageText of(Component component) {
        return new MessageText(component);
    }

    public String toLegacyText() {
        return Comp.legacy(this.component);
    }
}
