package com.galdarix.uhome.uppush.model;

import java.io.Serializable;

/**
 * Handling of a message: dialogs of one merge rule replace each other (allowMerge 1), a
 * notification may also act as a message (actWithNotify), and readStatus 1 means it was already
 * reported read.
 */
public class ExtParam implements Serializable {

    private int allowMerge;
    private String pushRuleId;
    private boolean actWithNotify;
    private int readStatus;

    public int getAllowMerge() {
        return allowMerge;
    }

    public String getPushRuleId() {
        return pushRuleId;
    }

    public boolean isActWithNotify() {
        return actWithNotify;
    }

    public int getReadStatus() {
        return readStatus;
    }
}
