// Stand-in for CraftBukkit's scheduler: sync tasks run in the server's ticks, async tasks on a thread pool.
package org.bukkit.craftbukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class CraftScheduler implements BukkitScheduler {
    private final AtomicInteger ids = new AtomicInteger();
    private final AtomicInteger threads = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Object asyncLock = new Object();
    private int asyncActive;
    private volatile long currentTick;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread - " + threads.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin plugin;
        final Object body;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(Plugin plugin, Object body, boolean sync, long period) {
            this.plugin = plugin;
            this.body = body;
            this.sync = sync;
            this.period = period;
        }

        @SuppressWarnings("unchecked")
        void run() {
            try {
                if (body instanceof Runnable r) {
                    r.run();
                } else {
                    ((Consumer<BukkitTask>) body).accept(this);
                }
            } catch (Throwable t) {
                plugin.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
            cancelTask(id);
        }
    }

    private Task schedule(Plugin plugin, Object body, boolean sync, long delay, long period) {
        if (plugin == null || body == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(plugin, body, sync, period <= 0 ? 0 : period);
        tasks.put(task.id, task);
        // Async tasks with no delay start here at once; in CraftBukkit they also wait for the next
        // heartbeat.
        if (!sync && delay <= 0) {
            task.nextRun = currentTick + task.period;
            startAsync(task);
        } else {
            task.nextRun = currentTick + Math.max(1, delay);
        }
        return task;
    }

    private void startAsync(Task task) {
        if (task.period == 0) {
            tasks.remove(task.id);
        }
        synchronized (asyncLock) {
            asyncActive++;
        }
        pool.execute(() -> {
            try {
                if (!task.cancelled) {
                    task.run();
                }
            } finally {
                synchronized (asyncLock) {
                    asyncActive--;
                    asyncLock.notifyAll();
                }
            }
        });
    }

    // One server tick: runs the sync tasks due now (in the order scheduled) and starts the async ones.
    public void heartbeat() {
        long tick = ++currentTick;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (t.nextRun <= tick && !t.cancelled) {
                due.add(t);
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (t.cancelled) {
                continue;
            }
            t.nextRun = tick + t.period;
            if (!t.sync) {
                startAsync(t);
                continue;
            }
            if (t.period == 0) {
                tasks.remove(t.id);
            }
            t.run();
        }
    }

    // Blocks until no async task is running or waiting for a pool thread (at most ten seconds).
    public void awaitAsync() {
        long deadline = System.currentTimeMillis() + 10_000;
        synchronized (asyncLock) {
            while (asyncActive > 0 && System.currentTimeMillis() < deadline) {
                try {
                    asyncLock.wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void shutdown() {
        for (Task t : tasks.values()) {
            t.cancelled = true;
        }
        tasks.clear();
        pool.shutdown();
        try {
            if (!pool.awaitTermination(2, TimeUnit.SECONDS)) {
                pool.shutdownNow();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    @Override
    public void runTask(Plugin plugin, Consumer<? super BukkitTask> task) {
        schedule(plugin, task, true, 0, 0);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, 0);
    }

    @Override
    public void runTaskAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task) {
        schedule(plugin, task, false, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, 0);
    }

    @Override
    public void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay) {
        schedule(plugin, task, true, delay, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }

    @Override
    public void runTaskLaterAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task, long delay) {
        schedule(plugin, task, false, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Any period below one becomes one here; CraftBukkit turns only zero into one and runs a
        // negative period once.
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, true, delay, Math.max(1, period));
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // Same clamp as for sync timers, so a negative period repeats every tick here rather than
        // running once.
        return schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void runTaskTimerAsynchronously(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        schedule(plugin, task, false, delay, Math.max(1, period));
    }

    @Override
    public void cancelTask(int taskId) {
        Task t = tasks.remove(taskId);
        if (t != null) {
            t.cancelled = true;
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task t : tasks.values()) {
            if (t.plugin == plugin) {
                cancelTask(t.id);
            }
        }
    }
}
