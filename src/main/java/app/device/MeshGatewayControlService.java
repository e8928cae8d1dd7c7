/*
 * Controls devices of the "mesh_gateway" module as a singleton on top of BaseDeviceController.
 * Each device is treated as a LocalGatewayDevice, and requests for it are retargeted to the
 * gateway returned by findBestGateway. The element address of those requests is set from the
 * device's getSize(). Property and alarm refreshes send cache requests to that gateway with
 * timeout 15 and only log the outcome; nothing is returned to a caller.
 */
package app.device;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.base.json.req.BasicOpReq;
import com.galdarix.uhome.control.base.json.req.GetCacheAlarmReq;
import com.galdarix.uhome.control.base.json.req.GetCachePropertyReq;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.alarm.AbsControlDevice;
import app.alarm.NetworkQualityInfo;
import app.localdevice.LocalGatewayDevice;

public class MeshGatewayControlService extends BaseDeviceController {

    /**
     * Holder whose static field creates the single instance when the holder class is first
     * initialized.
     */
    public static class MeshGatewayHolder {
        public static final MeshGatewayControlService instance = new MeshGatewayControlService();

        public static MeshGatewayControlService getInstance() {
            return instance;
        }
    }

    public static MeshGatewayControlService getInstance() {
        return MeshGatewayHolder.getInstance();
    }

    @Override
    public uSDKError fillOpReq(AbsControlDevice device, BasicOpReq opReq) {
        uSDKError error = super.fillOpReq(device, opReq);
        if (!error.sameAs(ErrorConst.RET_USDK_OK)) {
            return error;
        }

        LocalGatewayDevice localGatewayDevice = (LocalGatewayDevice) device;
        opReq.setElementAddr(localGatewayDevice.getSize());
        BaseDeviceInfo gatewayDevice = localGatewayDevice.findBestGateway();
        if (null == gatewayDevice) {
            return ErrorConst.ERR_USDK_DEVICE_IS_OFFLINE.toError();
        }
        opReq.setDevId(gatewayDevice.getDevId());
        return ErrorConst.RET_USDK_OK.toError();

    }

    @Override
    public void queryAllAlarms(AbsControlDevice device) {
        if (!isModuleStarted()) {
            return;
        }

        if (null == device) {
            return;
        }

        if (!ConfigFileCache.getInstance().isConfigReady(device.getUplusId())) {
            uSDKLogger.i("device<%s-%s> getAllAlarm but uplusId<%s> is not ready!!",
                    device.getDevId(), device.getDeviceType2(), device.getUplusId());
            return;
        }

        LocalGatewayDevice localGatewayDevice = (LocalGatewayDevice) device;
        BaseDeviceInfo gatewayDevice = localGatewayDevice.findBestGateway();
        if (null == gatewayDevice) {
            return;
        }

        GetCacheAlarmReq opReq = new GetCacheAlarmReq();
        opReq.setTimeout(15);
        opReq.setTraceId("");
        opReq.setNativeSender(mSDKBaseNativeService);
        opReq.setModule(getModuleName());
        opReq.setElementAddr(localGatewayDevice.getSize());
        opReq.setDevId(gatewayDevice.getDevId());

        // The builder starts as the "start" log line. The response callback appends "-success" or
        // "-fail:" plus the error number, then logs it again.
        StringBuilder stringBuilder = new StringBuilder(String.format("GetCacheAlarmReq type %s devId<%s> gateway<%s> start",
                getModuleName(), device.getDevId(), gatewayDevice.getDevId()));

        uSDKLogger.d(stringBuilder.toString());


        BusinessCenter.newInstance().sendRequest(opReq, 15,  (rsp) -> {
            if (!ErrorUtil.resp2Error(rsp).sameAs(ErrorConst.RET_USDK_OK)) {
                stringBuilder.append("-fail:" + rsp.getErrNo());
            } else {
                stringBuilder.append("-success");
            }
            uSDKLogger.d(stringBuilder.toString());
        });
    }

    @Override
    public void queryAllProperties(AbsControlDevice device) {

        if (!isModuleStarted()) {
            return;
        }

        if (null == device) {
            return;
        }

        if (device.isGroup()) {
            return;
        }

        if (!ConfigFileCache.getInstance().isConfigReady(device.getUplusId())) {
            uSDKLogger.i("device<%s-%s> getAllProperty but uplusId<%s> is not ready!!",
                    device.getDevId(), device.getDeviceType2(), device.getUplusId());
            return;
        }

        LocalGatewayDevice localGatewayDevice = (LocalGatewayDevice) device;
        BaseDeviceInfo gatewayDevice = localGatewayDevice.findBestGateway();
        if (null == gatewayDevice) {
            uSDKLogger.w("getAllProperty from gateway, but device not found!");
            return;
        }

        GetCachePropertyReq opReq = new GetCachePropertyReq();
        opReq.setTimeout(15);
        opReq.setTraceId("");
        opReq.setNativeSender(mSDKBaseNativeService);
        opReq.setModule(getModuleName());
        opReq.setElementAddr(localGatewayDevice.getSize());
        opReq.setDevId(gatewayDevice.getDevId());

        StringBuilder stringBuilder = new StringBuilder(String.format("GetCachePropertyReq type %s devId<%s> gateway<%s> start",
                getModuleName(), device.getDevId(), gatewayDevice.getDevId()));

        uSDKLogger.d(stringBuilder.toString());


        BusinessCenter.newInstance().sendRequest(opReq, 15,  (rsp) -> {
            if (!ErrorUtil.resp2Error(rsp).sameAs(ErrorConst.RET_USDK_OK)) {
                stringBuilder.append("-fail:" + rsp.getErrNo());
            } else {
                stringBuilder.append("-success");
            }
            uSDKLogger.d(stringBuilder.toString());
        });
    }

    @Override
    public String getModuleName() {
        return "mesh_gateway";
    }

    @Override
    public void queryDeviceState(String devId, ISimpleCallback callback) {

    }

    @Override
    public void queryNetworkQuality(String devId, int timeout, Trace trace, ICallback<NetworkQualityInfo> callback) {

    }

    @Override
    public boolean shouldGetExtInfo(AbsControlDevice fromGatewayNotifyDevice) {
        return false;
    }

    @Override
    public boolean isModuleStarted() {
        return true;
    }
}
