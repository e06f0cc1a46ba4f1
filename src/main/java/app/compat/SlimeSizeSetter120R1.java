/*
 * Sets a slime's size on v1_20_R1. On first use it finds a DataWatcherObject-typed field of
 * EntitySlime through ReflectionUtil, caches that field's value, and uses it as the key when
 * writing the size through the entity's aj() accessor.
 */
package app.compat;

import java.lang.reflect.Field;

import lonelibs.dev.lone.fastnbt.nms.Version;

import net.minecraft.network.syncher.DataWatcherObject;
import net.minecraft.world.entity.monster.EntitySlime;

import org.bukkit.craftbukkit.v1_20_R1.entity.CraftSlime;
import org.bukkit.entity.Entity;

@NmsImplementation(type = SlimeSizeSetter.class, version = Version.v1_20_R1)
public class SlimeSizeSetter120R1 implements SlimeSizeSetter {
    /**
     * Shared by all instances once read. It stays null after any failure, so each later call
     * retries the lookup.
     */
    static Object sizeWatcherObject = null;

    @Override
    public void setSlimeSize(Entity bukkitEntity, int size) {
        if(sizeWatcherObject == null) {
            try {
                Field field = ReflectionUtil.getField(EntitySlime.class, DataWatcherObject.class);
                // A missing field is turned into an exception, so it is logged like any reflection
                // failure and leaves the cache null.
                if(field == null) throw new NullPointerException();
                sizeWatcherObject = ReflectionUtil.readField(field, null);
            } catch (Exception e) {
                ConsoleLog.error("Error getting SIZE field of Slime entity.");
                e.printStackTrace();
                // On failure the call returns and the size is left unchanged.
                return;
            }
        }

        CraftSlime slime = (CraftSlime) bukkitEntity;
        // The cast to DataWatcherObject<Integer> is unchecked, so a mismatch in its type argument
        // is not caught here.
        slime.getHandle().aj().b((DataWatcherObject<Integer>) sizeWatcherObject, size);
    }
}
