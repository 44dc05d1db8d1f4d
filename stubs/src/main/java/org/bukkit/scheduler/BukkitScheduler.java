// Stand-in for Bukkit's scheduler: runs tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final int id;
        final Runnable runnable;
        final long period;
        long due;

        Task(int id, Runnable runnable, long due, long period) {
            this.id = id;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick = 0;
    private int lastId = 0;

    /**
     * The first run is DELAY ticks from now, at least the next tick; a period of 0 runs once.
     * Returns the task's id.
     */
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        // The plugin argument is ignored, so no task is tied to its plug-in as in Bukkit.
        tasks.add(new Task(++lastId, task, currentTick + Math.max(delay, 1), period));
        return lastId;
    }

    /** The task with that id runs no more, from this moment on. */
    public void cancelTask(int id) {
        tasks.removeIf(task -> task.id == id);
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        scheduleSyncRepeatingTask(plugin, task, 0, 0);
    }

    /** Runs one server tick: each task that is due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due > currentTick || !tasks.contains(task))
                continue;
            if (task.period > 0)
                task.due = currentTick + task.period;
            else
                tasks.remove(task);
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().log("[error] a task threw " + e);
            }
        }
    }
}
