/*
 * Holds a break sound and a place sound, each as name, volume and pitch, set as a group through
 * the two setters.
 */
package app.compat;

/**
 * Break and place sound of an item: name, volume and pitch each.
 */
public class PlaceBreakSounds {
    String breakSound;
    float breakVolume;
    float breakPitch;
    String placeSound;
    float placeVolume;
    float placePitch;

    public void setBreakSound(String name, float volume, float pitch) {
        this.breakSound = name;
        this.breakVolume = volume;
        this.breakPitch = pitch;
    }

    public void setPlaceSound(String name, float volume, float pitch) {
        this.placeSound = name;
        this.placeVolume = volume;
        this.placePitch = pitch;
    }

    /**
     * Goes through both setters so all six fields carry over. The names are immutable strings, so
     * sharing them leaves the copy independent.
     */
    PlaceBreakSounds copy() {
        PlaceBreakSounds copy = new PlaceBreakSounds();
        copy.setBreakSound(breakSound, breakVolume, breakPitch);
        copy.setPlaceSound(placeSound, placeVolume, placePitch);
        return copy;
    }
}
