/*
 * Declares device-manager operations. They cover session setup (user info, family id, prepared
 * ids, listeners), BLE search and device-list refresh, lookup by id, router-info fetch and binding
 * without Wi-Fi. Asynchronous calls report through callback delegates, while lookups and
 * setUserInfo return their result directly.
 */
package com.galdarix.uhome.updevice.toolkit.usdk.delegate;

import java.util.ArrayList;
import java.util.List;

public interface UsdkDeviceManagerDelegate {

    public void setPrepareDevIds(List<String> devIds);

    public UsdkErrorDelegate setUserInfo(UpuSDKUserInfo userInfo);

    public void setCurrentFamilyId(String familyId);

    public void setDeviceManagerListener(IuSdkDeviceManagerListenerDelegate iuSdkDeviceManagerListenerBz);

    public void startBleSearch(ICallbackDelegate<Void> callbackDelegate);

    public void refreshDeviceList(ICallbackDelegate<Void> callbackDelegate);

    public UsdkDeviceDelegate getDevice(String deviceId);

    /**
     * 获取当前全量设备列表
     *
     * @return 设备列表
     */
    public ArrayList<UsdkDeviceDelegate> getDeviceList();

    public void addDITraceNode(UpDeviceDITraceNode nodeDelegate);

    public void addDeviceScannerListener(UpDeviceScannerListener deviceScannerListener);

    public void getConfigRouterInfo(int flag, final ICallbackDelegate<UpConfigRouterInfo> delegate);

    /**
     * The bind result arrives through the callback rather than as a return value.
     */
    public void bindDeviceWithoutWifi(final String deviceId, final BindResultCallbackDelegate<UsdkDeviceDelegate> callback);
}
