/*
 * Represents one device whose control calls all go to the shared NoumenonControlService instance,
 * keyed by getDevId. The constructor registers the device with that service before attaching it to
 * parent devices. Attribute and operation calls also pass the parent id and the numeric ids.
 * release disconnects first and unregisters the device in the disconnect callback.
 */
package device.talnerix;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;

import java.util.List;

import app.alarm.AbsControlDevice;
import app.alarm.ErrorStringCallback;
import app.alarm.NetworkQualityInfo;
import app.control.BaseControlService;
import control2.NoumenonControlService;

/**
 * Device whose control calls all go to the shared NoumenonControlService, under its devId.
 */
public class NoumenonDevice extends AbsControlDevice {

    public NoumenonControlService controlService;

    public NoumenonDevice(String devId, String subDevId, String subType, String devType) {
        // The superclass takes its arguments in a different order from this constructor: devId,
        // devType, subDevId, subType.
        super(devId, devType, subDevId, subType, null);
        uSDKLogger.d("NoumenonDevice create %s-%s-%s", devId, subDevId, subType);
        controlService = NoumenonControlService.getInstance();
        // Registered with the service before attaching to parent devices.
        controlService.register(devId, this);
        attachToParentDevices();
    }

    @Override
    public String getDeviceType2() {
        // Both type strings match the service's getModuleName value, "talnerix".
        return "talnerix";
    }

    @Override
    public String getConnectType() {
        return "talnerix";
    }

    @Override
    public void connectDevice(boolean flag, ISimpleCallback c) {
        uSDKLogger.d("NoumenonDevice<%s>　connect ...", getDevId());
        // In order, the service checks that the module is started, finds the device by this id and
        // checks whether it is already connected. Only then does it store flag as the
        // properties-loaded mark and send a type 0 request.
        controlService.connectDevice(getDevId(), flag, c);
    }

    @Override
    public void disconnectDevice(ISimpleCallback c) {
        uSDKLogger.d("NoumenonDevice<%s>　disConnect ...", getDevId());
        // The service reports an unknown id as ERR_USDK_DEVICE_NOT_FOUND before it checks the
        // module; otherwise it builds a type 1 request.
        controlService.disconnectDevice(getDevId(), c);
    }

    @Override
    public void disconnectLocal(ISimpleCallback c) {
        uSDKLogger.d("NoumenonDevice is not support");
    }

    @Override
    public void readAttribute(String node, int timeout, Trace trace, ICallback<String> r) {
        uSDKLogger.d("NoumenonDevice<%s>　readAttribute <%s>...", getDevId(), node);
        // getParentDevId and getNumericIds fill the service's productId and attributeList
        // parameters, and node becomes its eventType.
        controlService.readAttribute(getDevId(), getParentDevId(), getNumericIds(), node, timeout, trace, r);
    }

    @Override
    public void writeAttribute(String node, String reason, int timeout, Trace trace, ICallback<Void> c) {
        uSDKLogger.d("NoumenonDevice<%s>　writeAttribute <%s> ", getDevId(), node);
        // reason fills the service's value parameter and node its eventType.
        controlService.writeAttribute(getDevId(), getParentDevId(), getNumericIds(), node, reason, timeout, trace, c);
    }

    @Override
    public void executeOperation(String node, List<? extends DeviceArgument> args, int timeout, Trace trace, String timestamp, ICallback<Void> r) {
        uSDKLogger.d("NoumenonDevice<%s> execDeviceOperation <%s> args <%s> ", getDevId(), node, args);
        // timestamp is passed into the service's capabilityType parameter.
        controlService.executeOperation(getDevId(), getParentDevId(), getNumericIds(), node, args, timeout, trace, timestamp, r);
    }

    @Override
    public void executeOperationForResult(String node, List<? extends DeviceArgument> args, Trace trace, ICallback<String> r) {
        uSDKLogger.d("NoumenonDevice<%s> executeOperationWithCommand <%s> args <%s> ", getDevId(), node, args);
        // This override takes no timeout, so it passes a ttl of 5 and a null capabilityType.
        controlService.executeOperationForResult(getDevId(), getParentDevId(), getNumericIds(), node, args, 5, trace, null, r);
    }

    @Override
    public void queryBindInfo(String token, boolean needConfirm, TraceNode tc, ErrorStringCallback c) {
        controlService.getDeviceBindInfo(getDevId(), null, 0, null, "", null, needConfirm, tc, "", c);
    }

    @Override
    public void setDeviceGatewayAndPort(String pwd, int timeout, String timestamp, ISimpleCallback c) {
        // notifyNotLocal posts ERR_USDK_DEVICE_NOT_LOCAL on the UI thread, so pwd, timeout and
        // timestamp have no effect.
        controlService.notifyNotLocal(c);
    }

    @Override
    public void queryNetworkQuality(int timeout, Trace trace, ICallback<NetworkQualityInfo> r) {
        // getDevId is passed as the service's traceId parameter.
        controlService.queryNetworkQuality(getDevId(), timeout, trace, r);
    }

    @Override
    public BaseControlService getControlService() {
        return controlService;
    }

    @Override
    public String getTraceId() {
        return null;
    }

    @Override
    public void release() {

        // Unregistering runs inside the disconnect callback whether or not the disconnect
        // succeeded, so the service keeps the device until disconnectDevice answers.
        disconnectDevice(new SimpleCallbackWrapper(error -> {
            // Compares by reference against the shared OK constant.
            if(error != ErrorConst.RET_USDK_OK) {
                uSDKLogger.e("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), error.getErrorId());
            }
            controlService.unregisterDevice(getDevId());
        }));

    }

    @Override
    public String toString() {
        return "NoumenonDevice{" + super.toString() +
                "mControlService=" + controlService +
                '}';
    }

}
