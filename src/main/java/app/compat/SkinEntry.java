package app.compat;

/**
 * One animation of a model: its name, its length in ticks and whether the model file marks it as looping.
 */
public class SkinEntry {
    public final String name;
    /**
     * Length in ticks; loop comes from the model file and does not depend on it.
     */
    public final int length;
    public final boolean loop;

    public SkinEntry(String name, int length, boolean loop) {
        this.name = name;
        this.length = length;
        this.loop = loop;
    }
}
