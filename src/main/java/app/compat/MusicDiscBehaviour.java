package app.compat;

/**
 * Plays the named song, shown with its description.
 */
public class MusicDiscBehaviour extends Behaviour {
    /**
     * The song's description, shown with it.
     */
    final String description;
    /**
     * The song to play.
     */
    final String name;

    public MusicDiscBehaviour(ItemDefinition item, String description, String name) {
        super(item);
        this.description = description;
        this.name = name;
    }
}
