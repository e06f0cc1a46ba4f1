package app.compat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * Emote with a float value kept within minValue..maxValue, plus lists of play, tick and cancel
 * listeners.
 */
public abstract class EmoteDefinition extends BaseEmote {
    public final String name;
    String title;
    float value;
    float speed;
    final float minValue;
    final float maxValue;
    final List playListeners;
    final List tickListeners;
    final List cancelListeners;

    /**
     * title and speed are not set here, so they start as null and 0.
     */
    public EmoteDefinition(String str, String str2, String str3, EmoteSettings emoteSettings, int i, int i2, boolean z, boolean z2, boolean z3, boolean z4, float f, float f2, float f3, List list) {
        super(str, str2, emoteSettings, i, i2, z, z2, z3, z4, list);
        this.playListeners = new ArrayList<>();
        this.tickListeners = new ArrayList<>();
        this.cancelListeners = new ArrayList<>();
        this.name = str3;
        this.value = f;
        this.minValue = f2;
        this.maxValue = f3;
    }

    public String getName() {
        return this.name;
    }

    public float getValue() {
        return this.value;
    }

    public float getMinValue() {
        return this.minValue;
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public void addPlayListener(PlayListener playListener) {
        this.playListeners.add(playListener);
    }

    /**
     * Returns the live list, so changes made through it affect firePlay.
     */
    public List getPlayListeners() {
        return this.playListeners;
    }

    public void firePlay(Player player, int i) {
        // Listeners run in the order they were added. Adding one during the loop makes the
        // ArrayList iterator throw ConcurrentModificationException.
        Iterator it = this.playListeners.iterator();
        while (it.hasNext()) {
            ((PlayListener) it.next()).onPlay(this, player, i);
        }
    }

    public void addTickListener(TickListener tickListener) {
        this.tickListeners.add(tickListener);
    }

    public List getTickListeners() {
        return this.tickListeners;
    }

    public void fireTick(Player player, int i) {
        Iterator it = this.tickListeners.iterator();
        while (it.hasNext()) {
            ((TickListener) it.next()).onTick(this, player, i);
        }
    }

    public void addCancelListener(CancelListener cancelListener) {
        this.cancelListeners.add(cancelListener);
    }

    public List getCancelListeners() {
        return this.cancelListeners;
    }

    // Clamps the value to [min, max] and stores it for the player.
    public float setValue(float f, Player player) {
        if (f > getMaxValue()) {
            f = getMaxValue();
        }
        // Checked after the max, so the minimum wins if minValue exceeds maxValue. For example,
        // with min 0 and max 10, 15 becomes 10 and -3 becomes 0.
        if (f < getMinValue()) {
            f = getMinValue();
        }
        // value is one field shared by every player, so getValue returns the last value set.
        this.value = f;
        PackFileLocator.instance().valueStore.setValue(player, this.name, f);
        return f;
    }

    @Deprecated
    public void resetValue(Player player) {
        // Uses minValue when nothing is stored, and goes through setValue so the loaded value is
        // clamped and written back.
        setValue(PackFileLocator.instance().valueStore.loadValue(player, this.name, getMinValue()), player);
    }
}
