/*
 * Holds a gateway id and the paging values, a limit and a cursor, for one page of the local scene
 * list.
 */
package com.galdarix.library.sumhttp.bean.dto;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Request body of the gateway's local scene list.
 */
public class LocalSceneListDto {

    @JSONField(name = "gatewayId")
    private String gatewayId;
    /**
     * Page size, sent as given.
     */
    @JSONField(name = "limit")
    private int limit;
    /**
     * Both limit and cursor are primitive ints that start at 0; nothing here checks their range or
     * sign.
     */
    @JSONField(name = "cursor")
    private int cursor;

    public String getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    @Override
    public String toString() {
        return "LocalSceneListDto{gatewayId=" + gatewayId + ", limit=" + limit + ", cursor=" + cursor + '}';
    }
}
