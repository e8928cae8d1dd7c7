package com.galdarix.uhome.uppush.model.api;

/**
 * Answer of the unread message count.
 */
public class UnreadNumResponse {

    private String retCode;
    private String retInfo;
    private int data;
}
