package com.galdarix.uhome.componentinit.lite.task;

import android.os.SystemClock;
import android.util.Log;

import com.galdarix.uhome.componentinit.lite.AnchorsManager;
import com.galdarix.uhome.componentinit.lite.LaunchTimeReportHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One start-up step. It runs once every task it depends on has finished: an async task on the
 * task pool, any other on the main thread.
 */
public abstract class Task {

    private static final String TAG = "ComponentInit";
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), r -> {
                Thread thread = new Thread(r, "component-init-" + THREAD_COUNT.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            });

    private static final int IDLE = 0;
    private static final int WAITING = 1;
    private static final int RUNNING = 2;
    private static final int FINISHED = 3;

    private final String name;
    private boolean async;
    private String projectName;
    private final Set<Task> dependTasks = new HashSet<>();
    private final List<Task> behindTasks = new ArrayList<>();
    private int state = IDLE;

    public Task(String name) {
        this(name, false);
    }

    public Task(String name, boolean async) {
        this.name = name;
        this.async = async;
    }

    protected abstract void run(String name);

    public String getName() {
        return name;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * The project's name prefixes the run time this task reports, e.g. "pre-UpLogPreInit".
     */
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public synchronized boolean isFinished() {
        return state == FINISHED;
    }

    /**
     * This task runs after {@code task}. A task that has already finished is no wait.
     */
    public void dependOn(Task task) {
        if (task == this) {
            return;
        }
        synchronized (this) {
            dependTasks.add(task);
        }
        boolean finished;
        synchronized (task) {
            finished = task.state == FINISHED;
            if (!finished && !task.behindTasks.contains(this)) {
                task.behindTasks.add(this);
            }
        }
        if (finished) {
            synchronized (this) {
                dependTasks.remove(task);
            }
        }
    }

    /**
     * Marks the task as wanted: it runs now if nothing it depends on is pending, else when the last
     * of them finishes.
     */
    public void start() {
        synchronized (this) {
            if (state != IDLE) {
                return;
            }
            state = WAITING;
            if (!dependTasks.isEmpty()) {
                return;
            }
        }
        dispatch();
    }

    private void dependFinished(Task task) {
        synchronized (this) {
            dependTasks.remove(task);
            if (state != WAITING || !dependTasks.isEmpty()) {
                return;
            }
        }
        dispatch();
    }

    private void dispatch() {
        if (async) {
            POOL.execute(this::execute);
        } else {
            AnchorsManager.getInstance().runOnMainThread(this::execute);
        }
    }

    private void execute() {
        synchronized (this) {
            if (state != WAITING) {
                return;
            }
            state = RUNNING;
        }
        long begin = SystemClock.uptimeMillis();
        try {
            run(name);
        } catch (Throwable throwable) {
            // A failing step is reported and the steps after it still run.
            Log.e(TAG, "task " + name + " failed", throwable);
        }
        LaunchTimeReportHelper.getInstance().putIntervalTimeCount(
                projectName == null ? name : projectName + "-" + name, SystemClock.uptimeMillis() - begin);
        List<Task> behind;
        synchronized (this) {
            state = FINISHED;
            behind = new ArrayList<>(behindTasks);
            behindTasks.clear();
        }
        AnchorsManager.getInstance().taskFinished(this);
        for (Task task : behind) {
            task.dependFinished(this);
        }
    }
}
