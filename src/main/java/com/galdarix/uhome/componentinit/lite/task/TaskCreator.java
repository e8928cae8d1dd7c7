package com.galdarix.uhome.componentinit.lite.task;

/**
 * Makes the task a project names. A project asks once per name.
 */
public interface TaskCreator {

    Task createTask(String taskName);
}
