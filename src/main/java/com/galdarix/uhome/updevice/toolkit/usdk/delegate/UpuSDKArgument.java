/*
 * Immutable name/value pair used as a device operation argument. Both parts are stored exactly as
 * given.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

/**
 * 设备操作的参数：名称与值。
 */
public class UpuSDKArgument {

    private final String name;
    private final String value;

    public UpuSDKArgument(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Joins the two parts with an equals sign. For example, name mode and value 2 give mode=2,
        // and null parts print as null.
        return name + "=" + value;
    }
}
