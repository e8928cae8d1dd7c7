/*
 * Pairs a business id with a key/value header map. Both fields are set only by the constructors
 * and read through getters, and the no-argument constructor leaves both null.
 */
package com.galdarix.uhome.analytics.dao;

import java.util.HashMap;

/**
 * 描述：bid对应的sdk头集合，[bid, bid_data]
 */

public class BidHeaders {

    /**
     * business id
     */
    private String bid = null;

    /**
     * sdk header list, like: [key, value]
     */
    HashMap<String, String> headers = null;

    public BidHeaders() {
        bid = null;
        headers = null;
    }

    public BidHeaders(String key, HashMap<String, String> headers) {
        this.bid = key;
        this.headers = headers;
    }

    public String getBid() {
        return bid;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
