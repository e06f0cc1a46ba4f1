package app.compat;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;

/**
 * Burns in the listed furnace machines for burnTicks.
 */
public class FuelBehaviour extends Behaviour {
    /**
     * A short, so the burn time is at most 32767 ticks.
     */
    final short burnTicks;
    /**
     * Starts empty and is filled after construction.
     */
    public final List<Material> machines = new ArrayList<>();

    public FuelBehaviour(ItemDefinition item, short burnTicks) {
        super(item);
        this.burnTicks = burnTicks;
    }
}
