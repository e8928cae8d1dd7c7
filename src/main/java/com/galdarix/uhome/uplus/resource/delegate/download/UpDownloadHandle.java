/*
 * Ties one download link to its callback and collects diagnostics while the download runs: timing,
 * file size, retry count, source IP, and three logs of attempts, network snapshots and background
 * changes. Only link and callback have getters. Everything else is write-only and surfaces through
 * toString, which renders the lists through their elements' toString.
 */
package com.galdarix.uhome.uplus.resource.delegate.download;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载任务的句柄：下载地址、回调以及下载过程的记录。
 */
public class UpDownloadHandle {

    private final String link;
    private final UpDownloadCallback callback;
    /**
     * Primitive fields default to 0 and the IP to null, and they print that way until set.
     */
    private long startDownloadTime;
    private long endDownloadTime;
    private long fileSize;
    private int reTryCount;
    private String resourceIP;
    /**
     * Copy-on-write lists let one thread append while another iterates in toString without
     * ConcurrentModificationException; each add copies the backing array.
     */
    private final List<UpDownloadBlockInfo> blockInfoList = new CopyOnWriteArrayList<>();
    private final List<UpDownloadNetInfo> netInfoList = new CopyOnWriteArrayList<>();
    private final List<UpDownloadBackgroundRunInfo> backgroundRunInfoList = new CopyOnWriteArrayList<>();

    public UpDownloadHandle(String link, UpDownloadCallback callback) {
        this.link = link;
        this.callback = callback;
    }

    public String getLink() {
        return link;
    }

    public UpDownloadCallback getCallback() {
        return callback;
    }

    public void setStartDownloadTime(long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }

    public void setEndDownloadTime(long endDownloadTime) {
        this.endDownloadTime = endDownloadTime;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setReTryCount(int reTryCount) {
        this.reTryCount = reTryCount;
    }

    public void setResourceIP(String resourceIP) {
        this.resourceIP = resourceIP;
    }

    public void addUpDownloadBlockInfo(UpDownloadBlockInfo info) {
        blockInfoList.add(info);
    }

    public void addUpDownloadNetInfo(UpDownloadNetInfo info) {
        netInfoList.add(info);
    }

    public void addUpDownloadBackgroundRunInfo(UpDownloadBackgroundRunInfo info) {
        backgroundRunInfoList.add(info);
    }

    @Override
    public String toString() {
        // No class-name prefix, unlike the other records; the output is wrapped directly in
        // braces.
        return "{startDownloadTime=" + startDownloadTime +
                ", endDownloadTime=" + endDownloadTime +
                ", fileSize=" + fileSize +
                ", reTryCount=" + reTryCount +
                ", resourceIP='" + resourceIP + '\'' +
                ", blockInfoList=" + blockInfoList +
                ", netInfoList=" + netInfoList +
                ", backgroundRunInfoList=" + backgroundRunInfoList +
                '}';
    }
}
