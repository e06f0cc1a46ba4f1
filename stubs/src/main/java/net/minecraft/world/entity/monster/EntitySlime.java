// Stand-in for the server's slime (the data accessor under each version's name).
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.world.entity.Entity;

public class EntitySlime extends Entity {
    private static final DataWatcherObject<Integer> bU = new DataWatcherObject<>(16);

    public EntitySlime() {
        dataWatcher.register(bU, 1);
    }

    public int getSize() {
        return dataWatcher.get(bU);
    }

    /**
     * Stores any size as given; the server's slime clamps it to 1 to 127.
     */
    public void setSize(int size) {
        dataWatcher.b(bU, size);
    }

    public DataWatcher getDataWatcher() {
        return dataWatcher;
    }

    public DataWatcher ai() {
        return dataWatcher;
    }

    public DataWatcher al() {
        return dataWatcher;
    }

    public DataWatcher aj() {
        return dataWatcher;
    }

    public DataWatcher an() {
        return dataWatcher;
    }
}
