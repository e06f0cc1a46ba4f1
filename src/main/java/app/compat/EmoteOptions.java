package app.compat;

/**
 * What playEntityEmote did: whether the emote played, whether the entity was swapped to the
 * emote's model, and that model's id.
 */
public class EmoteOptions {
    public boolean played;
    public boolean swapped;
    public String modelId;

    public EmoteOptions(boolean played, boolean swapped, String modelId) {
        this.played = played;
        this.swapped = swapped;
        this.modelId = modelId;
    }
}
