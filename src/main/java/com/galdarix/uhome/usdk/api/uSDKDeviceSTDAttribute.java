/*
 * Named attribute value with a timestamp, mapped to JSON, plus a link to the attribute it
 * replaced. uSDKDeviceSTDInfo sets that link on changed values, and it is excluded from
 * serialization.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.json.annotation.JSONField;

public class uSDKDeviceSTDAttribute {

    @JSONField(name = "name")
    private String name;

    @JSONField(name = "value")
    private String value;

    @JSONField(name = "timestamp")
    private long timestamp;

    // 前一个参数
    @JSONField(serialize = false)
    private uSDKDeviceSTDAttribute preAttr;

    public String getName() {
        return name;
    }

    public uSDKDeviceSTDAttribute getPreAttr() {
        return preAttr;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 设置前一个值
     */
    public void setPreAttr(uSDKDeviceSTDAttribute preAttr) {
        // Clears the given attribute's own link first, so chains stay one step deep.
        // A.setPreAttr(B), where B pointed to C, leaves A→B and B with no link. The argument is
        // modified.
        if (preAttr!=null) {
            preAttr.setPreAttr(null);
        }
        this.preAttr = preAttr;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Leaves out preAttr, so printing never follows the link.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("uSDKDeviceSTDAttribute{");
        sb.append("name='").append(name).append('\'');
        sb.append(", value='").append(value).append('\'');
        sb.append(", timestamp='").append(timestamp).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
