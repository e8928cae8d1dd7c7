/*
 * One packet of Bluetooth history data: its type, packet number and raw bytes, fixed at
 * construction.
 */
package com.galdarix.uhome.updevice.entity.impl;

/**
 * 蓝牙历史数据的一包：数据类型、当前包序号与内容。
 */
public class DeviceBleHistoryInfo {

    private final int dataType;
    private final int curDataPackNum;
    private final byte[] data;

    public DeviceBleHistoryInfo(int dataType, int curDataPackNum, byte[] data) {
        this.dataType = dataType;
        this.curDataPackNum = curDataPackNum;
        // The array is kept as given, not copied, so later writes by the caller show through
        // getData.
        this.data = data;
    }

    public int getDataType() {
        return dataType;
    }

    public byte[] getData() {
        return data;
    }
}
