/*
 * Concrete CloudNotifyListener in which every callback, including notifyDevicesLoadComplete, does
 * nothing. Because it is not abstract, it can be passed straight to
 * CloudEventDispatcher.addListener or subclassed to override just the callbacks of interest. Its
 * parameter names differ from the values the dispatcher supplies, as the notes below show.
 */
package com.galdarix.uhome.control.cloud.handler;

import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;
import com.galdarix.uhome.control.cloud.json.notify.UmeshDevContentNotify;

import java.util.List;

/**
 * 设备云事件监听的空实现。
 * <p>
 * 这个类提供了设备云事件通知的空实现，可以当做适配器使用。
 * </p>
 */

public class NoOpCloudEventListener implements CloudNotifyListener {
    @Override
    public void onSeqResult(long transId, int status) {

    }

    @Override
    public void onSeqDevResult(long transId, String result, int httpResult) {

    }

    @Override
    public void onSeqDevStatus(long transId, String result, String description, int httpResult) {

    }

    /**
     * notifyDeviceLoaded delivers its id here.
     */
    @Override
    public void onDeviceRemoved(String deviceId) {

    }

    @Override
    public void onDeviceState(String deviceId, int online) {

    }

    @Override
    public void onDeviceAttr(String deviceId, int attrId, int attrValue) {

    }

    /**
     * From notifyDeviceExtendedChanged: attrId receives errorCode, attrValue receives commandId,
     * attrMessage receives description and cmdId receives commandValue.
     */
    @Override
    public void onDeviceAttrDetail(String deviceId, int attrId, int attrValue, String attrMessage, int cmdId) {

    }

    @Override
    public void onDeviceInfo(String deviceId, int type, String name, int lv, String desc, int push) {

    }

    @Override
    public void onDeviceOnline(String deviceId, int online, boolean status, String desc) {

    }

    @Override
    public void onPlcSlaveBind(String deviceId, PlcSlaveDevBindNotify deviceBindInfo) {

    }

    @Override
    public void onUmeshContent(String deviceId, UmeshDevContentNotify deviceContent) {

    }

    @Override
    public void onDeviceTokenResult(String deviceId, String result) {

    }

    /**
     * From notifyDeviceMultiChanged: upDevId receives uDevId, devTypeName receives mn, sn8
     * receives cc, rc8 receives vn and xaid receives bindSn.
     */
    @Override
    public void onDeviceProfile(String deviceId, String upDevId, String devTypeName, int sn8, int rc8, String xaid) {

    }

    /**
     * From notifyTraceReported: path receives event, uDevId receives traceId, mn receives type, cc
     * receives deviceId, ts receives timestamp and vn receives code.
     */
    @Override
    public void onDeviceTimed(String path, String uDevId, String mn, String cc, long ts, int vn) {

    }

    @Override
    public void onDeviceBound(String deviceId, String uDevId, String psKey, String upC, String errNo, String timedEpoch) {

    }

    @Override
    public void onDeviceDeleted(String deviceId) {

    }

    @Override
    public void onDeviceError(String deviceId, int attrId) {

    }

    @Override
    public void onUmeshUpdate(String deviceId, UmeshDevContentNotify deviceContent) {

    }

    /**
     * notifyDeviceUpdated ends here, with its status as flag.
     */
    @Override
    public void onDeviceFlag(String deviceId, int flag) {

    }

    @Override
    public void notifyDevicesLoadComplete(List<String> deviceIds) {

    }
}
