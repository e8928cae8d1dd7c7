/*
 * Extends UpDownloadHandle with the downloader record of its latest attempt, which retryDownload
 * sets and cancel uses to remove the task.
 */
package com.galdarix.uhome.uplus.resource.delegate.download.impl;

import com.galdarix.uhome.uplus.downloader.UpDownloadRecord;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadCallback;
import com.galdarix.uhome.uplus.resource.delegate.download.UpDownloadHandle;

public class UpDownloaderHandle extends UpDownloadHandle {

    private UpDownloadRecord record;

    /**
     * Package-private, so handles are built by the delegate in this package.
     */
    UpDownloaderHandle(String link, UpDownloadCallback callback) {
        super(link, callback);
    }

    public UpDownloadRecord getRecord() {
        return record;
    }

    public void setRecord(UpDownloadRecord record) {
        this.record = record;
    }

    @Override
    public String toString() {
        // The link is printed ahead of the base class's own text.
        String superInfo = super.toString();
        return "UpDownloaderHandle{" +
                "link='" + super.getLink() + "'" + superInfo  +
                '}';
    }
}
