package com.galdarix.uhome.uppush.model;

import java.io.Serializable;

/**
 * A page a button (callId) opens.
 */
public class ExtDataPage implements Serializable {

    private int callId;
    private String url;

    public int getCallId() {
        return callId;
    }

    public String getUrl() {
        return url;
    }
}
