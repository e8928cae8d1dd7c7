/*
 * Search listener whose device-update and device-delete callbacks default to a debug log entry, so
 * implementers override only the callbacks they need. The delete log also records the numeric
 * reason the search side passes in.
 */
package app.device.session;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.api.ISearchListener;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;

public interface DeviceListener3 extends ISearchListener {

    /**
     * 设备更新回调，默认仅打印日志
     *
     * @param domain     模块类型
     * @param deviceInfo 设备信息
     */
    @Override
    default void onDeviceUpdate(String domain, DeviceInfo deviceInfo) {
        uSDKLogger.d("onDeviceUpdate: module = %s, deviceInfo = %s", domain, deviceInfo);
    }

    /**
     * 设备删除回调，默认仅打印日志
     *
     * @param domain     模块类型
     * @param deviceInfo 设备信息
     */
    @Override
    default void onDeviceDel(String domain, DeviceInfo deviceInfo, int reason) {
        uSDKLogger.d("onDeviceDel: module = %s, deviceInfo = %s, reason = %d", domain, deviceInfo, reason);
    }
}
