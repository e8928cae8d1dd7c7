/*
 * Firmware-upgrade controller contract that adds FOTA info queries, upgrade cancelling, timeout
 * handling and a LocalBleDevice listener hook to FotaStatusChecker; isUpdating defaults to false.
 */
package usdk.callbacks;

import app.localdevice.LocalBleDevice;

import com.galdarix.uhome.control.cloud.api.FOTAInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;

public interface FotaController extends FotaStatusChecker {
    //查询设备升级信息
    void getFotaInfo(final ICallback<FOTAInfo> callback);
    void cancelUpgrade(final ICallback<Void> callback);
    default boolean isUpdating(){
        return false;
    }
    void timeout();
    void setListener(LocalBleDevice localBleDevice);
}
