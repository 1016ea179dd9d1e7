// Stand-in for Bukkit's scheduler, not the real Bukkit API: the server's ticks run the tasks that are due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task {
        final Runnable runnable;
        final long period;
        long nextTick;

        Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = Math.max(period, 1);
        }
    }

    /**
     * The plugin argument is ignored here; Bukkit rejects a null or disabled plug-in.
     */
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + delay, period));
        return tasks.size();
    }

    public void tick() {
        for (Task task : tasks) {
            if (task.nextTick <= currentTick) {
                task.nextTick = currentTick + task.period;
                task.runnable.run();
            }
        }
        currentTick++;
    }
}
