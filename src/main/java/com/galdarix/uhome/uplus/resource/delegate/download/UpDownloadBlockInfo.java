/*
 * Write-only record of one download attempt: start and end times, a success flag, a failure reason
 * and a size. Its values are read back only through toString, which the handle's block list
 * embeds. Unset fields print as 0, false and null.
 */
package com.galdarix.uhome.uplus.resource.delegate.download;

/**
 * 一次下载尝试的信息。
 */
public class UpDownloadBlockInfo {

    private long blockStartTime;
    private long blockEndTime;
    private boolean blockResult;
    private String blockFailedReason;
    private long blockSize;

    public void setBlockStartTime(long blockStartTime) {
        this.blockStartTime = blockStartTime;
    }

    public void setBlockEndTime(long blockEndTime) {
        this.blockEndTime = blockEndTime;
    }

    public void setBlockResult(boolean blockResult) {
        this.blockResult = blockResult;
    }

    public void setBlockFailedReason(String blockFailedReason) {
        this.blockFailedReason = blockFailedReason;
    }

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    @Override
    public String toString() {
        return "UpDownloadBlockInfo{" +
                "blockStartTime=" + blockStartTime +
                ", blockEndTime=" + blockEndTime +
                ", blockResult=" + blockResult +
                ", blockFailedReason='" + blockFailedReason + '\'' +
                ", blockSize=" + blockSize +
                '}';
    }
}
