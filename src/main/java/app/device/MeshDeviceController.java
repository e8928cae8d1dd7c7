/*
 * Adapts the shared controller to the ble_mesh module. Operation requests get the device's
 * getSize() value as element address, and a device counts as ready when READY or CONNECTED. Alarm
 * and property queries skip groups. isModuleStarted is fixed to true, so every started check here
 * and in the base class passes. The extra mesh requests (online list, net key, version info) are
 * built with the module name and native sender, sent through BusinessCenter, and each reply's
 * error decides between the callback's failure and success.
 */
package app.device;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.req.BasicOpReq;
import com.galdarix.uhome.control.local.json.req.GetDeviceVersionInfoReq;
import com.galdarix.uhome.control.local.json.req.MeshDeviceNetKeyAddReq;
import com.galdarix.uhome.control.local.json.req.OnlineMeshDeviceListReq;
import com.galdarix.uhome.control.local.json.resp.GetDeviceVersionInfoResp;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.alarm.AbsControlDevice;
import app.alarm.NetworkQualityInfo;
import app.cloud.DeviceVersionInfo;
import app.localdevice.BleMeshDevice;

/**
 * Controller for the "ble_mesh" module. The shared instance comes from getInstance().
 */
public class MeshDeviceController extends BaseDeviceController {

    public MeshDeviceController() {
        super();
    }

    public static MeshDeviceController getInstance() {
        return MeshControllerHolder.getInstance();
    }

    @Override
    public uSDKError fillOpReq(AbsControlDevice baseControlDevice, BasicOpReq opReq) {
        // The base fill runs first. Any error from it is returned unchanged, and in that case the
        // element address is not set.
        uSDKError error = super.fillOpReq(baseControlDevice, opReq);
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            return error;
        }
        // Requires a BleMeshDevice; any other device type throws ClassCastException here.
        opReq.setElementAddr(((BleMeshDevice) baseControlDevice).getSize());
        return ErrorConst.RET_USDK_OK.toError();
    }

    @Override
    public uSDKError checkDeviceReady(AbsControlDevice device) {
        if (null == device) {
            return ErrorConst.ERR_INTERNAL.toError();
        }
        // Both READY and CONNECTED pass; any other status gives ERR_USDK_DEVICE_NOT_CONNECTED.
        if ((device.getStatus() != DeviceStatus.STATUS_READY) && (device.getStatus() != DeviceStatus.STATUS_CONNECTED)) {
            return ErrorConst.ERR_USDK_DEVICE_NOT_CONNECTED.toError();
        }
        return ErrorConst.RET_USDK_OK.toError();
    }

    @Override
    public void queryNetworkQuality(String devId, int timeout, Trace trace, ICallback<NetworkQualityInfo> callback) {

    }

    @Override
    public void queryAllAlarms(final AbsControlDevice device) {
        if (!isModuleStarted()) {
            return;
        }
        if (device == null) {
            return;
        }
        if (device.isGroup()) {
            return;
        }
        // Alarms are queried only once the config file named by the device's uplusId is marked in
        // ConfigFileCache. Until then the call only logs, and nothing here queues a retry.
        if (!ConfigFileCache.getInstance().isConfigReady(device.getUplusId())) {
            uSDKLogger.i(device.getDeviceType2() + " getAllAlarm but uplusId is not ready!!");
            return;
        }
        super.queryAllAlarms(device);
    }

    public void queryOnlineMeshDevices(String devId, int elementAddress, final ICallback<Void> callback) {
        OnlineMeshDeviceListReq req=new OnlineMeshDeviceListReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        req.setNativeSender(mSDKBaseNativeService);
        req.setTimeout(5);
        req.setElementAddr(elementAddress);
        req.setToken(SDKRuntime.getInstance().getToken());
        // The reply only signals success or failure; none of its data reaches the callback, which
        // gets null on success.
        BusinessCenter.newInstance().sendRequest(req, 5, resp -> {
            uSDKLogger.d("OnlineMeshDeviceListResp = " + resp);
            // A null callback is allowed: the reply is still logged, then dropped.
            if (null == callback) {
                return;
            }
            uSDKError err = ErrorUtil.resp2Error(resp);
            if (err.sameAs(ErrorConst.RET_USDK_OK)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(err);
            }
        });

    }

    @Override
    public void queryDeviceState(String devId, final ISimpleCallback callback) {
    }


    @Override
    public String getModuleName() {
        return "ble_mesh";
    }

    public BleMeshDevice getMeshDevice(String devId) {
        // Null or empty ids give null without touching the map. A stored device must be a
        // BleMeshDevice for the cast to succeed.
        if (TextUtils.isEmpty(devId)) {
            return null;
        }
        return (BleMeshDevice) devices.get(devId);
    }

    @Override
    public boolean isModuleStarted() {
        return true;
    }

    @Override
    public void queryAllProperties(AbsControlDevice device) {
        if (!isModuleStarted()) {
            return;
        }
        if (device == null) {
            return;
        }
        // Groups are skipped, so properties are only queried for single devices.
        if (device.isGroup()) {
            return;
        }
        super.queryAllProperties(device);
    }

    public void setNetKeyAndIndex(String devId, int elementAddress, String netKey, int netKeyIndex, final ICallback<Void> callback) {
        MeshDeviceNetKeyAddReq req = new MeshDeviceNetKeyAddReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        req.setNativeSender(mSDKBaseNativeService);
        req.setTimeout(5);
        req.setElementAddr(elementAddress);
        req.setNetKey(netKey);
        //主动设置为1
        req.setNetKeyIndex(1);
        // Reply handling matches queryOnlineMeshDevices. A null callback drops the reply;
        // otherwise resp2Error picks failure or success with null.
        BusinessCenter.newInstance().sendRequest(req, 5, resp -> {
            uSDKLogger.d("setDeviceNetKeyAndIndex = " + resp);
            if (null == callback) {
                return;
            }
            uSDKError err = ErrorUtil.resp2Error(resp);
            if (err.sameAs(ErrorConst.RET_USDK_OK)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(err);
            }
        });
    }

    public void getDeviceVersionInfo(int timeOut, String devId, int elementAddress, final ICallback<DeviceVersionInfo> callback) {
        GetDeviceVersionInfoReq req = new GetDeviceVersionInfoReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        req.setTimeout(timeOut);
        req.setElementAddr(elementAddress);
        req.setNativeSender(mSDKBaseNativeService);
        // timeOut serves both as the request's own timeout and as the send timeout.
        BusinessCenter.newInstance().sendRequest(req, timeOut, resp -> {
            if (null == callback) {
                return;
            }
            GetDeviceVersionInfoResp versionResp = (GetDeviceVersionInfoResp) resp;
            // Any non-zero errNo is a failure. On zero, the hardware and software type and version
            // fields are copied into a new DeviceVersionInfo.
            if (versionResp.getErrNo() != 0) {
                CallbackCaller.failure(callback, ErrorUtil.resp2Error(versionResp));
            } else {
                DeviceVersionInfo versionInfo = new DeviceVersionInfo();
                versionInfo.setHardType(versionResp.getHardType());
                versionInfo.setHardVer(versionResp.getHardVer());
                versionInfo.setSoftType(versionResp.getSoftType());
                versionInfo.setSoftVer(versionResp.getSoftVer());
                CallbackCaller.success(callback, versionInfo);
            }
        });

    }

    public static class MeshControllerHolder {

        public static final MeshDeviceController INSTANCE = new MeshDeviceController();

        public static MeshDeviceController getInstance() {
            return INSTANCE;
        }
    }

}
