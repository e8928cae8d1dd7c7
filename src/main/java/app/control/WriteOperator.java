/*
 * Writes a single key/value attribute to a group. Connected gateways are written through the
 * group-aware cache call, and sub-devices through the direct attribute write. Results are only
 * logged. Afterwards, that one pair is announced locally and then to the cloud.
 */
package app.control;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import device.notify.DeviceNotifyHelper;

public class WriteOperator extends DeviceOperator<WriteOperatorBuilder> {

    public final String value;
    public final String key;

    public WriteOperator(WriteOperatorBuilder builder) {
        super(builder);
        this.key = builder.key;
        this.value = builder.value;
    }

    @Override
    public void operateGateway(String subDevId) {
        // The operator's own devId is passed alongside the target subDevId. Success and failure
        // are only logged.
        this.deviceCache.writeAttributeWithGroup(SDKBaseNativeService.getInstance(), subDevId, this.moduleName, this.groupIds,
                key, value, operateType, this.devId, trace, new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        uSDKLogger.d("Device<%s> performed gateway<%s> write success!", devId, subDevId);
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        uSDKLogger.w("Device<%s> performed gateway<%s> write error %s!", devId, subDevId, uSDKError);
                    }
                });
    }

    @Override
    public void operateSubDevice(String devId) {
        // The parameter devId hides the field, so the logs use WriteOperator.this.devId for the
        // operator's device and devId for the written sub-device.
        this.deviceCache.writeDeviceAttribute(SDKBaseNativeService.getInstance(), devId, this.moduleName, this.groupIds,
                key, value, operateType, this.trace, new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        uSDKLogger.d("Device<%s> performed sub device<%s> write success!", WriteOperator.this.devId, devId);
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        uSDKLogger.w("Device<%s> performed sub device<%s> write error %s!", WriteOperator.this.devId, devId, uSDKError);
                    }
                });
    }

    @Override
    public void finishOperate() {
        // The same key and value are sent to both notifications. Local comes before cloud, and
        // both run even if no write happened.
        DeviceNotifyHelper.notifyLocalAttr(this.devId, this.groupIds, key, value);
        DeviceNotifyHelper.notifyCloudAttr(this.devId, this.groupIds, key, value);
    }
}
