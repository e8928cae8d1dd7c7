package com.galdarix.uhome.componentinit.lite;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.componentinit.lite.task.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Starts a project. Started on the main thread, it holds the main thread until the anchor tasks
 * have finished; main-thread tasks that become ready meanwhile run in that wait.
 */
public class AnchorsManager {

    private static final Runnable WAKE_UP = () -> {
    };

    private final Object lock = new Object();
    private final Set<String> anchors = new HashSet<>();
    private Set<Task> pendingAnchors = Collections.emptySet();
    private BlockingQueue<Runnable> mainQueue;
    /** Main-thread work posted to the main looper and not run yet. */
    private final Set<Runnable> posted = new LinkedHashSet<>();

    private static class Singleton {
        private static final AnchorsManager INSTANCE = new AnchorsManager();
    }

    public static AnchorsManager getInstance() {
        return Singleton.INSTANCE;
    }

    public AnchorsManager addAnchors(String... taskNames) {
        synchronized (lock) {
            Collections.addAll(anchors, taskNames);
        }
        return this;
    }

    public void start(Project project) {
        boolean onMainThread = Looper.myLooper() == Looper.getMainLooper();
        BlockingQueue<Runnable> queue = null;
        synchronized (lock) {
            Set<Task> waiting = new HashSet<>();
            for (String name : anchors) {
                Task task = project.getTask(name);
                if (task != null && !task.isFinished()) {
                    waiting.add(task);
                }
            }
            anchors.clear();
            if (onMainThread && !waiting.isEmpty()) {
                pendingAnchors = waiting;
                // What waits in the main looper's queue could hold up the anchors: it runs in the wait.
                queue = new LinkedBlockingQueue<>(posted);
                posted.clear();
                mainQueue = queue;
            }
        }
        project.start();
        if (queue == null) {
            return;
        }
        List<Runnable> left = new ArrayList<>();
        while (true) {
            synchronized (lock) {
                if (pendingAnchors.isEmpty()) {
                    mainQueue = null;
                    queue.drainTo(left);
                    break;
                }
            }
            try {
                queue.take().run();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Main-thread tasks that came after the anchors run when the main thread is free again.
        for (Runnable runnable : left) {
            if (runnable != WAKE_UP) {
                runOnMainThread(runnable);
            }
        }
    }

    /**
     * Runs main-thread work: in the anchors' wait while the main thread waits, at once on the main
     * thread, else through the main looper.
     */
    public void runOnMainThread(Runnable runnable) {
        synchronized (lock) {
            if (mainQueue != null) {
                mainQueue.add(runnable);
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                posted.add(runnable);
                new Handler(Looper.getMainLooper()).post(() -> {
                    synchronized (lock) {
                        if (!posted.remove(runnable)) {
                            return;
                        }
                    }
                    runnable.run();
                });
                return;
            }
        }
        runnable.run();
    }

    public void taskFinished(Task task) {
        synchronized (lock) {
            if (pendingAnchors.remove(task) && mainQueue != null) {
                mainQueue.add(WAKE_UP);
            }
        }
    }
}
