/*
 * Carries one order's number, state code, source and link as a mutable bean, with a derived check
 * on whether the state code marks the order as placed; equals and hashCode use the same four
 * fields, so equal orders share a hash code.
 */
package com.galdarix.uhome.updevice.model;

import java.util.Objects;

/**
 * 订单信息
 **/
public class DeviceOrder {
    private String orderNo;
    private String orderState;
    private int orderFrom;
    private String orderUrl;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public int getOrderFrom() {
        return orderFrom;
    }

    public void setOrderFrom(int orderFrom) {
        this.orderFrom = orderFrom;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }


    /**
     * 订单是否已生成（状态为 301 或 302）
     */
    public boolean isOrdered() {
        // Matches only the exact strings "301" and "302". Calling equals on the literal makes a
        // null orderState return false instead of throwing, and values such as " 301" or "303"
        // also give false.
        return "301".equals(orderState) || "302".equals(orderState);
    }

    @Override
    public String toString() {
        return "DeviceOrder{" +
                "orderNo='" + orderNo + '\'' +
                ", orderState='" + orderState + '\'' +
                ", orderFrom=" + orderFrom +
                ", orderUrl='" + orderUrl + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        DeviceOrder that = (DeviceOrder) obj;
        // orderFrom is compared with == as a primitive and the three strings null-safely, so two
        // orders that both have a null orderUrl still count as equal when the rest match.
        return orderFrom == that.orderFrom && Objects.equals(orderNo, that.orderNo) && Objects.equals(orderState, that.orderState) && Objects.equals(orderUrl, that.orderUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(orderNo, orderState, orderFrom, orderUrl);
    }
}
