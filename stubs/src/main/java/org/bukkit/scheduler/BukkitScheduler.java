// Stand-in for org.bukkit.scheduler.BukkitScheduler: runs tasks on the tick thread or on a pool, once or repeating.
package org.bukkit.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/**
 * Declares only part of Bukkit's scheduler; the real interface also has methods such as
 * scheduleSyncDelayedTask and isCurrentlyRunning.
 */
public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);

    void runTask(Plugin plugin, Consumer<? super BukkitTask> task);

    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    void runTaskAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay);

    BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);

    void runTaskLaterAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task, long delay);

    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period);

    BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);

    void runTaskTimerAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period);

    void cancelTask(int taskId);

    void cancelTasks(Plugin plugin);
}
