package com.galdarix.uhome.componentinit.lite.task.project;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.componentinit.lite.task.TaskCreator;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A graph of named tasks between a start and an end task: each task runs after the tasks it
 * depends on, the end task after all of them.
 */
public class Project {

    private final String name;
    private final Task startTask;
    private final Task endTask;
    private final Map<String, Task> tasks;

    private Project(String name, Map<String, Task> tasks) {
        this.name = name;
        this.tasks = tasks;
        this.startTask = new EmptyTask(name + "_start");
        this.endTask = new EmptyTask(name + "_end");
    }

    public String getName() {
        return name;
    }

    public Task getTask(String taskName) {
        return tasks.get(taskName);
    }

    public Task getEndTask() {
        return endTask;
    }

    /**
     * The project's tasks wait for {@code task} too.
     */
    public void dependOn(Task task) {
        startTask.dependOn(task);
    }

    public void start() {
        endTask.start();
        for (Task task : tasks.values()) {
            task.start();
        }
        startTask.start();
    }

    private static class EmptyTask extends Task {

        EmptyTask(String name) {
            super(name, true);
        }

        @Override
        protected void run(String name) {
        }
    }

    /**
     * Gives one task per name: the creator is asked once, later lookups get the same task.
     */
    public static class TaskFactory {

        private final TaskCreator creator;
        private final Map<String, Task> cache = new HashMap<>();

        public TaskFactory(TaskCreator creator) {
            this.creator = creator;
        }

        public synchronized Task getTask(String taskName) {
            Task task = cache.get(taskName);
            if (task == null) {
                task = creator.createTask(taskName);
                cache.put(taskName, task);
            }
            return task;
        }
    }

    public static class Builder {

        private final String name;
        private final TaskFactory factory;
        private final Map<String, Task> tasks = new LinkedHashMap<>();
        private Task current;

        public Builder(String name, TaskFactory factory) {
            this.name = name;
            this.factory = factory;
        }

        public Builder add(String taskName) {
            current = factory.getTask(taskName);
            tasks.put(taskName, current);
            return this;
        }

        /**
         * @param async run the task on the task pool instead of the main thread
         */
        public Builder add(String taskName, boolean async) {
            add(taskName);
            current.setAsync(async);
            return this;
        }

        /**
         * The task added last runs after {@code taskName}, which may be added later.
         */
        public Builder dependOn(String taskName) {
            current.dependOn(factory.getTask(taskName));
            return this;
        }

        public Project build() {
            Project project = new Project(name, tasks);
            for (Task task : tasks.values()) {
                task.setProjectName(name);
                task.dependOn(project.startTask);
                project.endTask.dependOn(task);
            }
            return project;
        }
    }
}
