/*
 * Sends a named operation with its argument list to a group through the device cache. Connected
 * gateways use the group-aware cache call, and sub-devices use the plain one. Each callback only
 * logs its outcome; nothing is reported back to the caller. After dispatch, the same arguments are
 * announced as changed attributes, first locally and then to the cloud.
 */
package app.control;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import device.notify.DeviceNotifyHelper;

import java.util.List;

public class GatewayOperator extends DeviceOperator<GatewayOperatorBuilder> {

    public final String gatewayId;
    public final String operation;
    public final List<? extends DeviceArgument> arguments;

    public GatewayOperator(GatewayOperatorBuilder builder) {
        super(builder);
        this.gatewayId = builder.gatewayId;
        this.operation = builder.operation;
        this.arguments = builder.arguments;
    }

    @Override
    public void operateGateway(String subDevId) {
        // The target is subDevId, and the operator's own devId is passed as an extra argument. A
        // failure is only logged as a warning, so a caller never sees it.
        this.deviceCache.doExecuteOperationWithGroup(SDKBaseNativeService.getInstance(), subDevId, this.moduleName, this.groupIds,
                this.gatewayId, this.arguments, this.operateType, this.devId, this.trace, operation, new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        uSDKLogger.d("Device<%s> performed gateway<%s> operate success!", devId, subDevId);
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        uSDKLogger.w("Device<%s> performed gateway<%s> operate error %s!", devId, subDevId, uSDKError);
                    }
                });
    }

    @Override
    public void operateSubDevice(String devId) {
        // The parameter devId hides the field of the same name. The logs therefore use
        // GatewayOperator.this.devId for the operator's device and devId for the target
        // sub-device.
        this.deviceCache.doExecuteOperation(SDKBaseNativeService.getInstance(), devId, this.moduleName, this.groupIds,
                this.gatewayId, this.arguments, this.operateType, this.trace, operation, new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        uSDKLogger.d("Device<%s> performed sub device<%s> operate success!", GatewayOperator.this.devId, devId);
                    }

                    @Override
                    public void onFailure(uSDKError uSDKError) {
                        uSDKLogger.w("Device<%s> performed sub device<%s> operate error %s!", GatewayOperator.this.devId, devId, uSDKError);
                    }
                });
    }

    @Override
    public void finishOperate() {
        // These notifications run after dispatch regardless of the callbacks' outcomes, and also
        // when no device was operated on.
        DeviceNotifyHelper.notifyLocalAttrs(this.devId, this.groupIds, this.arguments);
        DeviceNotifyHelper.notifyCloudAttrs(this.devId, this.groupIds, this.arguments);
    }
}
