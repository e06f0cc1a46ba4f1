/*
 * Wraps the Bukkit scheduler for the plug-in instance. Every scheduling method hands the new task
 * to track, which files it under the first class on the call stack outside AsyncRunner.
 * cancelTasks later cancels and forgets every task filed under one class. The repeating variants
 * give the consumer the task's own handle on each run, so the task can cancel itself, using a
 * one-slot array and its lock.
 */
package app.compat;

import dev.lone.itemsadder.Main;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Schedules the plug-in's tasks and remembers which class scheduled each, so a class can cancel its own.
 */
public class AsyncRunner
{
    /**
     * Copy-on-write lists let one thread add a task while another iterates the list. Entries leave
     * only through cancelTasks, so tasks that ended on their own stay listed until then.
     */
    private static final Map<Class<?>, List<BukkitTask>> tasksByCaller = new ConcurrentHashMap<>();
    private static final StackWalker walker = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private static BukkitScheduler scheduler()
    {
        return Bukkit.getScheduler();
    }

    private static BukkitTask track(BukkitTask task)
    {
        // Skips this class's frames (track and the public run method), so the caller is the class
        // that asked for the task; a walk that only meets AsyncRunner files the task under
        // AsyncRunner.
        Class<?> caller = walker.walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> c != AsyncRunner.class).findFirst().orElse(AsyncRunner.class));
        tasksByCaller.computeIfAbsent(caller, c -> new CopyOnWriteArrayList<>()).add(task);
        return task;
    }

    /**
     * Runs once, off the main thread.
     */
    public static BukkitTask run(Runnable runnable)
    {
        return track(scheduler().runTaskAsynchronously(Main.getInstance(), runnable));
    }

    /**
     * Runs once on the main thread, at the next tick.
     */
    public static BukkitTask runSync(Runnable runnable)
    {
        return track(scheduler().runTask(Main.getInstance(), runnable));
    }

    public static BukkitTask runLater(Runnable runnable, long ticks)
    {
        return track(scheduler().runTaskLater(Main.getInstance(), runnable, ticks));
    }

    public static BukkitTask runAfter(Runnable runnable, int ticks)
    {
        // The int tick count widens to long, so this schedules exactly as runLater does.
        return runLater(runnable, ticks);
    }

    public static BukkitTask runTimer(Consumer<BukkitTask> task, long delay, long period)
    {
        // Delegates to repeatAsync, so this overload's task runs off the main thread, unlike the
        // Runnable overload below.
        return repeatAsync(task, delay, period);
    }

    /**
     * Repeats on the main thread from the next tick.
     */
    public static BukkitTask runTimer(Runnable runnable, long period)
    {
        return track(scheduler().runTaskTimer(Main.getInstance(), runnable, 1L, period));
    }

    public static BukkitTask repeatSync(Consumer<BukkitTask> task, long delay, long period)
    {
        BukkitTask[] handle = new BukkitTask[1];
        // The handle is stored while this lock is held, so a first run that starts before the
        // assignment blocks in handleOf until handle[0] is set instead of seeing null.
        synchronized (handle)
        {
            handle[0] = scheduler().runTaskTimer(Main.getInstance(), () -> task.accept(handleOf(handle)), delay, period);
        }
        // track runs after the lock is released; its stack walk still passes over this method and
        // finds the outside caller.
        return track(handle[0]);
    }

    public static BukkitTask repeatAsync(Consumer<BukkitTask> task, long delay, long period)
    {
        BukkitTask[] handle = new BukkitTask[1];
        synchronized (handle)
        {
            handle[0] = scheduler().runTaskTimerAsynchronously(Main.getInstance(), () -> task.accept(handleOf(handle)), delay, period);
        }
        return track(handle[0]);
    }

    /**
     * Waits until the scheduling call has stored the handle, since a task may start before it returns.
     */
    private static BukkitTask handleOf(BukkitTask[] handle)
    {
        synchronized (handle)
        {
            return handle[0];
        }
    }

    public static void cancelTasks(Class<?> caller)
    {
        // Removing before cancelling means a second call for the same class finds nothing; a class
        // that never scheduled anything is a no-op.
        List<BukkitTask> tasks = tasksByCaller.remove(caller);
        if (tasks != null)
            tasks.forEach(BukkitTask::cancel);
    }
}
