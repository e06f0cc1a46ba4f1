/*
 * Contract implemented once per server version to set a slime's size.
 */
package app.compat;

import org.bukkit.entity.Entity;

public interface SlimeSizeSetter {
    void setSlimeSize(Entity slime, int size);
}
