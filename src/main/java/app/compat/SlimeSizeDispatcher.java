/*
 * Static entry point that forwards slime size changes to one lazily created SlimeSizeSetter from
 * ProxyFactory.create.
 */
package app.compat;

import org.bukkit.entity.Entity;

public final class SlimeSizeDispatcher {
    private final SlimeSizeSetter delegate;
    private static SlimeSizeDispatcher instance;

    SlimeSizeDispatcher() {
        delegate = (SlimeSizeSetter) ProxyFactory.create(SlimeSizeSetter.class, true);
    }

    private static SlimeSizeDispatcher getInstance() {
        if(instance == null) instance = new SlimeSizeDispatcher();
        return instance;
    }

    /**
     * The shown implementations cast the entity to CraftSlime, so a non-slime entity fails with a
     * ClassCastException.
     */
    public static void setSize(Entity slime, int size) {
        getInstance().delegate.setSlimeSize(slime, size);
    }
}
