/*
 * Plain bean for a work order: four string fields, each with a getter and setter. Values are
 * stored exactly as given, with no parsing or checks.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

/**
 * A work order as the user centre sends it.
 */
public class WorkOrderData {
    private String orderId;
    private String status;
    private String productName;
    /**
     * Kept as text. Nothing here converts it to a time, so any format the sender uses comes
     * through unchanged.
     */
    private String createTime;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
