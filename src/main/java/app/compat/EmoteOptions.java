package app.compat;

/**
 * Holds the loop, hidden and text settings given at construction.
 */
public class EmoteOptions {
    public boolean loop;
    public boolean hidden;
    public String text;

    public EmoteOptions(boolean loop, boolean hidden, String text) {
        this.loop = loop;
        this.hidden = hidden;
        this.text = text;
    }
}
