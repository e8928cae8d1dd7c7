/*
 * Holds one key/value header attached to a stored data item, together with its own database id and
 * the id of the owning item.
 */
package com.galdarix.uhome.analytics.dao;

/**
 * 数据项的键值头实体类
 */
public class EventHeader {
    /**
     * datebase head_id.
     */
    private int headId;
    /**
     * Data item id.
     */
    private int itemId;

    private String key;

    private String value;

    /**
     * The no-arg form leaves key and value null.
     */
    public EventHeader() {
    }

    /**
     * Leaves headId and itemId at 0. The ids are set separately through setHeadId and setItemId.
     */
    public EventHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setHeadId(int headId) {
        this.headId = headId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "EventHeader{" +
                "headId=" + headId +
                ", itemId=" + itemId +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
