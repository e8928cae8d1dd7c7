/*
 * Defines batch binding of BLE mesh sub-devices and returns its implementation from
 * talnovik.MeshBatchBinderImpl.
 */
package app.bind;

import com.galdarix.uhome.usdk.bind.BLEMeshBatchBindInfo;
import com.galdarix.uhome.usdk.bind.IBindBLEMeshDevicesCallback;

/**
 * 批量mesh子设备绑定接口类
 */
public interface MeshBatchBinder {

    /**
     * Five levels from 20 to 100, rising in steps of 20.
     */
    int LEVEL_1 = 20;
    int LEVEL_2 = 40;
    int LEVEL_3 = 60;
    int LEVEL_4 = 80;
    int LEVEL_5 = 100;

    /**
     * 获取处理类实例
     *
     * @return 处理类实例
     */
    static MeshBatchBinder getInstance() {
        return talnovik.MeshBatchBinderImpl.getInstance();
    }

    /**
     * 绑定多个子设备
     *
     * @param info     绑定设备使用的参数。
     * @param callback 设备状态回调，设备状态变化或者错误信息将通过此回调通知给用户。
     */
    void bindMeshDevices(BLEMeshBatchBindInfo info, IBindBLEMeshDevicesCallback callback);

}
