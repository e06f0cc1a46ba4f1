// Stand-in for the server's base entity: an id and the data every entity syncs.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;

public abstract class Entity {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    protected static final DataWatcherObject<Byte> FLAGS = new DataWatcherObject<>(0);
    protected static final DataWatcherObject<Integer> AIR_SUPPLY = new DataWatcherObject<>(1);
    protected static final DataWatcherObject<Boolean> NO_GRAVITY = new DataWatcherObject<>(5);

    protected final int id = COUNTER.incrementAndGet();
    protected final DataWatcher dataWatcher = new DataWatcher();

    /**
     * Only three entries are registered here; the server's entity also registers custom name,
     * silent and pose.
     */
    protected Entity() {
        dataWatcher.register(FLAGS, (byte) 0);
        dataWatcher.register(AIR_SUPPLY, 300);
        dataWatcher.register(NO_GRAVITY, false);
    }
}
