// Stand-in for org.bukkit.scheduler.BukkitTask: a scheduled task.
package org.bukkit.scheduler;


/**
 * Bukkit's task also has getOwner and isSync.
 */
public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
