/*
 * Plain bean that carries one task id, which stays null until setTaskId is called.
 */
package com.galdarix.uhome.uplus.upresourceplugin.model;

/**
 * 插件发起的资源任务，任务开始后记下任务 ID。
 */
public class TaskResult {

    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }
}
