package app.compat;

/**
 * Holds the loop, hidden and text settings given at construction.
 */
public class EmoteOptions {
    public boolean loop;
    public boolean hidden;
    public String text;

    public EmoteOptions(boolean z, boolean z2, String str) {
        this.loop = z;
        this.hidden = z2;
        this.text = str;
    }
}
