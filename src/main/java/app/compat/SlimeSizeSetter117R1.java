/*
 * Sets a slime's size on v1_17_R1 by writing it into the entity's data watcher, keyed by the
 * object read from static field bU of EntitySlime.
 */
package app.compat;

import lonelibs.dev.lone.fastnbt.nms.Version;

import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.world.entity.monster.EntitySlime;

import org.apache.commons.lang.reflect.FieldUtils;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftSlime;
import org.bukkit.entity.Entity;

@NmsImplementation(type = SlimeSizeSetter.class, version = Version.v1_17_R1)
public class SlimeSizeSetter117R1 implements SlimeSizeSetter {
    /**
     * Shared by all instances once read. It stays null after a failed read, so each later call
     * retries.
     */
    static Object sizeWatcherObject = null;

    @Override
    public void setSlimeSize(Entity bukkitEntity, int size) {
        if(sizeWatcherObject == null) {
            try {
                // The true argument forces access, so the field is read even when it is not
                // public.
                sizeWatcherObject = FieldUtils.readStaticField(EntitySlime.class, "bU", true);
            } catch (IllegalAccessException e) {
                ConsoleLog.error("Error getting SIZE field of Slime entity.");
                e.printStackTrace();
                // On failure the call returns and the size is left unchanged.
                return;
            }
        }

        CraftSlime slime = (CraftSlime) bukkitEntity;
        // The cast to DataWatcherObject<Integer> is unchecked, so a mismatch in its type argument
        // is not caught here.
        slime.getHandle().getDataWatcher().set((DataWatcherObject<Integer>) sizeWatcherObject, size);
    }
}
