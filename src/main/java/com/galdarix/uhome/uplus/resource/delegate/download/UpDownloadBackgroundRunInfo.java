/*
 * Write-only record of one foreground/background change during a download, read back only through
 * toString, which the handle's log string embeds.
 */
package com.galdarix.uhome.uplus.resource.delegate.download;

/**
 * 下载过程中应用前后台状态的变化。
 */
public class UpDownloadBackgroundRunInfo {

    private boolean ifBackgroundRun;
    private long backgroundRunTime;

    public void setIfBackgroundRun(boolean ifBackgroundRun) {
        this.ifBackgroundRun = ifBackgroundRun;
    }

    public void setBackgroundRunTime(long backgroundRunTime) {
        this.backgroundRunTime = backgroundRunTime;
    }

    @Override
    public String toString() {
        return "UpDownloadBackgroundRunInfo{ifBackgroundRun=" + ifBackgroundRun + ", backgroundRunTime=" + backgroundRunTime + '}';
    }
}
