/*
 * Extends BaseEmote with a display name, a float value held between fixed min and max bounds, and
 * lists of listeners. firePlay and fireTick call their listeners in the order they were added,
 * passing this definition, the player and an int. setValue clamps a value, keeps it in the value
 * field and writes it to the per-player store under the name.
 */
package app.compat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;

public abstract class EmoteDefinition extends BaseEmote {
    public final String name;
    String title;
    /**
     * A single field for all players, overwritten by every setValue call; per-player copies live
     * only in the store.
     */
    float value;
    float speed;
    final float minValue;
    final float maxValue;
    final List playListeners;
    final List tickListeners;
    final List cancelListeners;

    public EmoteDefinition(String namespace, String id, String name, EmoteSettings settings, int frame, int length, boolean cancelOnSneak, boolean cancelOnTakeDamage, boolean cancelOnDealDamage, boolean cancelInAir, float value, float minValue, float maxValue, List animations) {
        super(namespace, id, settings, frame, length, cancelOnSneak, cancelOnTakeDamage, cancelOnDealDamage, cancelInAir, animations);
        this.playListeners = new ArrayList<>();
        this.tickListeners = new ArrayList<>();
        this.cancelListeners = new ArrayList<>();
        this.name = name;
        this.value = value;
        this.minValue = minValue;
        this.maxValue = maxValue;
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

    public List getPlayListeners() {
        return this.playListeners;
    }

    public void firePlay(Player player, int value) {
        // A listener that adds a listener during this loop makes the ArrayList iterator throw
        // ConcurrentModificationException.
        Iterator it = this.playListeners.iterator();
        while (it.hasNext()) {
            ((PlayListener) it.next()).onPlay(this, player, value);
        }
    }

    public void addTickListener(TickListener tickListener) {
        this.tickListeners.add(tickListener);
    }

    public List getTickListeners() {
        return this.tickListeners;
    }

    public void fireTick(Player player, int value) {
        Iterator it = this.tickListeners.iterator();
        while (it.hasNext()) {
            ((TickListener) it.next()).onTick(this, player, value);
        }
    }

    public void addCancelListener(CancelListener cancelListener) {
        this.cancelListeners.add(cancelListener);
    }

    public List getCancelListeners() {
        return this.cancelListeners;
    }

    // Clamps the value to [min, max] and stores it for the player.
    public float setValue(float value, Player player) {
        // Max is checked before min, so if minValue were above maxValue the result would be
        // minValue. With bounds 0 and 10, 12 becomes 10 and -3 becomes 0.
        if (value > getMaxValue()) {
            value = getMaxValue();
        }
        if (value < getMinValue()) {
            value = getMinValue();
        }
        this.value = value;
        PackFileLocator.instance().valueStore.setValue(player, this.name, value);
        return value;
    }

    @Deprecated
    public void resetValue(Player player) {
        // The stored value, loaded with minValue passed as the default, goes back through
        // setValue, so it is clamped again and saved again.
        setValue(PackFileLocator.instance().valueStore.loadValue(player, this.name, getMinValue()), player);
    }
}
