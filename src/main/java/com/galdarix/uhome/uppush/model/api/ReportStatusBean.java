package com.galdarix.uhome.uppush.model.api;

/**
 * Body of a message status report: the message was opened (status 1).
 */
public class ReportStatusBean {

    private final String msgId;
    private final int status;

    public ReportStatusBean(String msgId, int status) {
        this.msgId = msgId;
        this.status = status;
    }
}
