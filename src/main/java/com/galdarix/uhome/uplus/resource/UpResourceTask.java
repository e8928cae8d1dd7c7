/*
 * Holds one operation's id and resource record, both fixed at construction. It also has two
 * mutable paths, one for the downloaded package and one for the installed resource. Both paths
 * stay null until their setters are called.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;

/**
 * 一个资源操作任务：资源信息、下载文件与安装位置。
 */
public class UpResourceTask {

    private final String taskId;
    private final UpResourceInfo resourceInfo;
    private String downloadFile;
    private String resourceFile;

    public UpResourceTask(String taskId, UpResourceInfo resourceInfo) {
        this.taskId = taskId;
        this.resourceInfo = resourceInfo;
    }

    public String getTaskId() {
        return taskId;
    }

    public UpResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public String getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(String downloadFile) {
        this.downloadFile = downloadFile;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public void setResourceFile(String resourceFile) {
        this.resourceFile = resourceFile;
    }
}
