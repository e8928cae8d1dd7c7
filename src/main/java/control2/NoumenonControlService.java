/*
 * Singleton control service for the talnerix module. It routes device operations, attribute reads
 * and writes, and network-quality queries to the shared NativeService through BaseControlService
 * helpers. It also builds connect and disconnect requests itself before handing them to the base
 * class. The constructor registers all protocols, and onInitialized and onStop register and
 * unregister the native event bus as a pair. Every request created here, including those from the
 * three factory methods, is stamped with from value 3.
 */
package control2;

import app.alarm.AbsControlDevice;
import app.alarm.NetworkQualityInfo;
import app.control.BaseControlService;
import app.protocol.ProtocolRegistry;
import app.protocol.checker.NoumenonDeviceAttrReadReq;
import app.protocol.checker.NoumenonDeviceAttrWriteReq;
import app.protocol.checker.NoumenonDeviceOperReq;
import app.protocol.checker.NoumenonDeviceReq;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.talnerix.service.NativeService;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.List;

/**
 * Control service for the talnerix module. Every device request is delegated to the shared
 * NativeService.
 */
public class NoumenonControlService extends BaseControlService {

    /**
     * Holder idiom: the instance is created when this nested class is first initialized, which
     * happens on the first getInstance call, and JVM class initialization creates it only once.
     */
    public static class InstanceHolder {
        public static final NoumenonControlService instance = new NoumenonControlService();

        public static NoumenonControlService getInstance() {
            return instance;
        }
    }

    public static NoumenonControlService getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Captured at construction; every delegated call and every built request in this class uses
     * this sender.
     */
    public NativeService nativeService = NativeService.getInstance();

    /**
     * Protocol registration runs once for the singleton, at the moment the holder creates it.
     */
    public NoumenonControlService() {
        ProtocolRegistry.registerAll();
    }

    @Override
    public boolean isModuleStarted() {
        return true;
    }

    @Override
    public void onInitialized() {
        nativeService.registerEventBus();
    }

    @Override
    public void onStop() {
        nativeService.unRegisterEventBus();
    }

    /**
     * This method and the delegating ones that follow add nothing themselves; the base-class
     * helpers receive nativeService as the sender.
     */
    @Override
    public void executeOperation(String deviceId, String productId, List<Integer> eventList, String eventType, List<? extends DeviceArgument> args, int ttl, Trace trace, String capabilityType, ICallback<Void> callback) {
        doExecuteOperation(nativeService, deviceId, productId, eventList, eventType, args, ttl, trace, capabilityType, callback);
    }

    @Override
    public void executeOperationForResult(String deviceId, String productId, List<Integer> eventList, String eventType, List<? extends DeviceArgument> args, int ttl, Trace trace, String capabilityType, ICallback<String> callback) {
        doExecuteOperationForResult(nativeService, deviceId, productId, eventList, eventType, args, ttl, trace, capabilityType, callback);
    }

    @Override
    public void readAttribute(String deviceId, String productId, List<Integer> attributeList, String eventType, int ttl, Trace trace, ICallback<String> callback) {
        readDeviceAttribute(nativeService, deviceId, productId, attributeList, eventType, ttl, trace, callback);
    }

    @Override
    public void writeAttribute(String deviceId, String productId, List<Integer> attributeList, String eventType, String value, int ttl, Trace trace, ICallback<Void> callback) {
        writeDeviceAttribute(nativeService, deviceId, productId, attributeList, eventType, value, ttl, trace, callback);
    }

    @Override
    public void queryDeviceState(String deviceId, ISimpleCallback callback) {
    }

    @Override
    public void queryNetworkQuality(String traceId, int ttl, Trace trace, ICallback<NetworkQualityInfo> callback) {
        getNetworkQuality(nativeService, traceId, ttl, trace, callback);
    }

    /**
     * Order of checks: an unknown device is reported as not found before the module check; a
     * started module then gets a type 1 request handed to the base-class overload.
     */
    public void disconnectDevice(String deviceId, ISimpleCallback callback) {
        final AbsControlDevice device = getDevice(deviceId);
        if (device == null) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", deviceId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        // talnerix is not started, do dm disconnect exclusively
        if (!isModuleStarted()) {
            device.setConnected(false);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("NoumenonControlService disConnectDevice(%s)", deviceId);

        final NoumenonDeviceReq noumenonDeviceReq = new NoumenonDeviceReq();
        // Any exception while filling the request becomes ERR_USDK_INVALID_PARAM, posted through
        // UIPoster; with a null callback the failure is only logged.
        try {
            noumenonDeviceReq.setNativeSender(nativeService);
            noumenonDeviceReq.setDevId(deviceId);
            // 0: connect
            // 1: disconnect
            noumenonDeviceReq.setType(1);
            // Same from value as the connect request and the request factories below.
            noumenonDeviceReq.setFrom(3);
        } catch (Exception e) {
            uSDKLogger.e("disConnectDevice Error" + e.getMessage());
            if (callback != null) {
                UIPoster.getInstance().post(() -> callback.onCallback(ErrorConst.ERR_USDK_INVALID_PARAM));
            } else {
                uSDKLogger.w("disConnectDevice callback is null,so give up callback");
            }
            return;
        }

        disconnectDevice(getDevice(deviceId), noumenonDeviceReq, callback);
    }

    /**
     * Unlike disconnect, the module check comes first here; an unknown device is reported as not
     * found, and an already-connected device gets OK without a request.
     */
    public void connectDevice(String deviceId, boolean isProperties, ISimpleCallback callback) {
        if (!isModuleStarted()) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        final AbsControlDevice device = getDevice(deviceId);
        if (device == null) {
            uSDKLogger.e("try to connect a not find device<id=%s>!!", deviceId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (device.isConnected()) {
            uSDKLogger.d("try connect connected device id : %s, return ok", deviceId);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        // Set before the request is built, so the flag stays recorded even if building the request
        // fails below.
        device.setPropertiesLoaded(isProperties);

        uSDKLogger.d("NoumenonControlService tryConnectDevice(%s).", deviceId);

        final NoumenonDeviceReq noumenonDeviceReq = new NoumenonDeviceReq();
        try {
            noumenonDeviceReq.setNativeSender(nativeService);
            noumenonDeviceReq.setDevId(deviceId);
            // 0: connect
            noumenonDeviceReq.setType(0);
            noumenonDeviceReq.setFrom(3);
        } catch (Exception e) {
            uSDKLogger.e("connectDevice Error" + e.getMessage());
            if (callback != null) {
                UIPoster.getInstance().post(() -> callback.onCallback(ErrorConst.ERR_USDK_INVALID_PARAM));
            } else {
                uSDKLogger.w("connectDevice callback is null,so give up callback");
            }
            return;
        }

        // Passes the device found above to the base-class overload, together with the type 0
        // request.
        connectDevice(device, noumenonDeviceReq, callback);
    }

    /**
     * Each factory returns the talnerix-specific request subclass with from set to 3, so the base
     * class can build requests without knowing the concrete types.
     */
    @Override
    public DeviceAttrReadReq newAttrReadReq() {
        NoumenonDeviceAttrReadReq noumReq = new NoumenonDeviceAttrReadReq();
        noumReq.setFrom(3);
        return noumReq;
    }

    @Override
    public DeviceAttrWriteReq newAttrWriteReq() {
        NoumenonDeviceAttrWriteReq noumReq = new NoumenonDeviceAttrWriteReq();
        noumReq.setFrom(3);
        return noumReq;
    }

    @Override
    public DeviceOperReq newOperReq() {
        NoumenonDeviceOperReq noumReq = new NoumenonDeviceOperReq();
        noumReq.setFrom(3);
        return noumReq;
    }

    /**
     * A null device yields ERR_INTERNAL; only READY and CONNECTED statuses pass. Success is still
     * returned as an error object carrying RET_USDK_OK.
     */
    @Override
    public uSDKError checkDeviceReady(AbsControlDevice control) {
        if (control == null) {
            return ErrorConst.ERR_INTERNAL.toError();
        }

        if (control.getStatus() != DeviceStatus.STATUS_READY
                && control.getStatus() != DeviceStatus.STATUS_CONNECTED) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
        }

        return ErrorConst.RET_USDK_OK.toError();
    }

    /**
     * Reports ERR_USDK_DEVICE_NOT_LOCAL asynchronously through UIPoster, not on the calling
     * thread.
     */
    public void notifyNotLocal(ISimpleCallback callback) {
        UIPoster.getInstance().post(() -> CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_LOCAL));
    }

    @Override
    public String getModuleName() {
        return "talnerix";
    }
}
