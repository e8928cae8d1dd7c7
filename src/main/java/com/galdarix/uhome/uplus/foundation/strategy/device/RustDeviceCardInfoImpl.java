/*
 * Adapts a share-card record from the Rust user-domain model to the DeviceCardInfo interface by
 * copying its family id, sort and status into a new object that exposes them only through getters.
 * The list helper applies the same conversion to each element and keeps the input order.
 */
package com.galdarix.uhome.uplus.foundation.strategy.device;

import com.galdarix.uhome.uplus.foundation.device.DeviceCardInfo;
import com.galdarix.uhome.uplus.rust.userdomain.model.ShareDeviceCardInfo;

import java.util.ArrayList;
import java.util.List;

public class RustDeviceCardInfoImpl implements DeviceCardInfo {

    private String familyId;
    private int cardSort;
    private int cardStatus;

    @Override
    public String familyId(){
        return this.familyId;
    }

    @Override
    public int cardSort() {
        return this.cardSort;
    }

    @Override
    public int cardStatus() {
        return this.cardStatus;
    }

    public static DeviceCardInfo fromRustShareDeviceCardInfo(ShareDeviceCardInfo rustShareDeviceCardInfo) {

        RustDeviceCardInfoImpl deviceCardInfo = new RustDeviceCardInfoImpl();
        deviceCardInfo.familyId = rustShareDeviceCardInfo.getFamilyId();
        // The Rust model's sort and status are narrowed to int here, so a value inside int range,
        // such as 4, is stored unchanged.
        deviceCardInfo.cardSort = (int) rustShareDeviceCardInfo.getCardSort();
        deviceCardInfo.cardStatus = (int) rustShareDeviceCardInfo.getCardStatus();

        return deviceCardInfo;
    }

    public static List<DeviceCardInfo> fromRustShareDeviceCardInfos(List<ShareDeviceCardInfo> rustShareDeviceCardInfoList) {

        // A null list gives null, not an empty list. An empty list gives a new empty list.
        if (rustShareDeviceCardInfoList == null) return null;

        List<DeviceCardInfo> deviceCardInfoList = new ArrayList<>();

        for (ShareDeviceCardInfo rustShareDeviceCardInfo : rustShareDeviceCardInfoList) {
            deviceCardInfoList.add(fromRustShareDeviceCardInfo(rustShareDeviceCardInfo));
        }

        return deviceCardInfoList;
    }
}
