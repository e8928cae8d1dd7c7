/*
 * Firmware updater contract on top of FotaStatusChecker: startDeviceUpgrade begins an upgrade from
 * a DeviceFOTAInfo, and queryStatus returns a FOTAStatusInfo through a callback.
 */
package usdk.callbacks;

import com.galdarix.uhome.control.cloud.api.DeviceFOTAInfo;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;

public interface FotaUpdater extends FotaStatusChecker {
    /**
     * Normal stages are 100, 102 and 105; failed or cancelled stages are 121, 122 and 124.
     */
    int STATUS_NONE = 0;    //下载前
    int STATUS_DOWNLOADING = 100;   //下载进度
    int STATUS_DOWNLOAD_FAILED = 121;   //下载失败
    int STATUS_BEFORE_UPGRADE = 102;     //升级前
    int STATUS_UPGRADE_FAILED = 122;    //升级失败
    int STATUS_UPGRADED = 105;      //升级后
    int STATUS_UPGRADE_CANCELED = 124;   //升级取消
    // 处理设备升级相关的操作
    void startDeviceUpgrade(final DeviceFOTAInfo fotaInfo, final ICallback<Void> callback);
    // 查询升级状态
    void queryStatus(final ICallback<FOTAStatusInfo> callback);
}
