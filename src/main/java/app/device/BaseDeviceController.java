/*
 * Bridges device control calls to native requests for a controller subclass that supplies the
 * module name. Connect and disconnect look the device up with getDevice, fill a connect or
 * disconnect request, and pass it to the inherited connectDevice or disconnectDevice. Each request
 * carries the module name, the device id, an element address and the shared native sender. The
 * four attribute and operation overrides forward to inherited helpers with defaultTimeout.
 * sendMeshCmd sends a mesh command itself through MessageCommunication and parses the reply's JSON
 * args into the callback's result type.
 */
package app.device;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.BeanUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.local.json.req.DeviceBleMeshCmdReq;
import com.galdarix.uhome.control.local.json.resp.DeviceBleMeshCmdResp;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.alarm.AbsControlDevice;
import app.localdevice.BleMeshBaseDevice;

import java.util.List;

public abstract class BaseDeviceController extends OtaApiBase {

    /**
     * Static and mutable, so it is shared by every instance and subclass; all four read, write and
     * execute overrides below pass this value, so changing it changes their timeout everywhere.
     */
    public static int defaultTimeout = 10;

    public BaseDeviceController() {
        super();
    }

    @Override
    public String getDevIdByElementAddr(int elementAddress) {
        return UHomeDeviceManager.getInstance().getDevIdWithElementAddr(elementAddress);
    }

    public void disconnectDevice(String devId, final ISimpleCallback callback) {
        AbsControlDevice device = getDevice(devId);
        // The device lookup comes before the started check, so an unknown id fails with
        // ERR_USDK_DEVICE_NOT_FOUND even when the module is stopped.
        if (null == device) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        // With the module stopped no request is sent: the device is only marked disconnected
        // locally, and the caller still gets RET_USDK_OK.
        if (!isModuleStarted()) {
            device.setConnected(false);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }
        uSDKLogger.d("%s disConnectDevice(%s)", device.getDeviceType2(), devId);
        DeviceDisconnectReq req = new DeviceDisconnectReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        // The cast requires the device to be a BleMeshBaseDevice, otherwise a ClassCastException
        // is thrown. Its getSize() value is what goes out as the element address.
        req.setElementAddr(((BleMeshBaseDevice) device).getSize());
        req.setNativeSender(mSDKBaseNativeService);
        disconnectDevice(device, req, callback);
    }

    public void tryConnectDevice3(String bbDevId, String uplusId, int elementAddr, boolean cloudOnline, int auxConfigCapability, final ISimpleCallback callback) {
        // Unlike disconnectDevice, the started check comes first, so a stopped module reports
        // ERR_MODULE_UNSTARTED without looking the device up.
        if (!isModuleStarted()) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }
        AbsControlDevice device = getDevice(bbDevId);
        if (null == device) {
            uSDKLogger.e("try to connect a not find device<id=%s>!!", bbDevId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }
        device.setPropertiesLoaded(cloudOnline);
        uSDKLogger.d("%s tryConnectDevice(%s,%s).", device.getDeviceType2(), bbDevId, uplusId);
        final DeviceConnectReq req = new DeviceConnectReq();
        req.setModule(getModuleName());
        req.setDevId(bbDevId);
        // Address, IP, port, protocol, security and key fields are left empty or zero. Apart from
        // fixed constants, only the ids, token, shared port, element address and aux-config flag
        // carry values from the caller or the device.
        req.setMacAddress("");
        req.setUplusId(uplusId);
        req.setBleDevId("");
        req.setIp("");
        req.setPort(0);
        req.setToken(SDKRuntime.getInstance().getToken());
        req.setProtocol("");
        req.setDeviceType(5);
        req.setSecurityVersion("");
        req.setSharedPort(device.getSharedPort());
        req.setElementAddr(elementAddr);
        req.setNativeSender(mSDKBaseNativeService);
        req.setIsMeshGW(0);
        req.setIsAuxConfigCapability(auxConfigCapability);
        req.setProtVers("");
        req.setSecurityKey("");
        req.setDataFormat("0");
        connectDevice(device, req, callback);
    }

    @Override
    public void writeAttribute(String token, String appId, List<Integer> cmdId, String devId, String wBuf, int elementAddr, Trace diTrace, final ICallback<Void> callback) {
        writeDeviceAttribute(mSDKBaseNativeService, token, appId, cmdId, devId, wBuf, defaultTimeout, diTrace, callback);
    }

    @Override
    public void executeOperationForResult(String token, String appId, List<Integer> cmdId, String devId, List<? extends DeviceArgument> inArg, int elementAddr, Trace diTrace, String uuid, final ICallback<String> callback) {
        doExecuteOperationForResult(mSDKBaseNativeService, token, appId, cmdId, devId, inArg, defaultTimeout, diTrace, uuid, callback);
    }

    @Override
    public void readAttribute(String token, String appId, List<Integer> cmdId, String devId, int elementAddr, Trace diTrace, final ICallback<String> callback) {
        readDeviceAttribute(mSDKBaseNativeService, token, appId, cmdId, devId, defaultTimeout, diTrace, callback);
    }

    @Override
    public void executeOperation(String token, String appId, List<Integer> cmdId, String devId, List<? extends DeviceArgument> inArg, int elementAddr, Trace diTrace, String uuid, final ICallback<Void> callback) {
        doExecuteOperation(mSDKBaseNativeService, token, appId, cmdId, devId, inArg, defaultTimeout, diTrace, uuid, callback);
    }

    /**
     * The result type T is not passed in; it is read by reflection from the callback's class. The
     * callback therefore needs a class whose type argument BeanUtil.getParameterizedType can
     * recover. dstElementAddress is sent as the request's needRsp value.
     */
    public <T> void sendMeshCmd(String deviceId, int cmd, int elementAddr, int dstElementAddress, final ICallback<T> callback) {
        final DeviceBleMeshCmdReq req = new DeviceBleMeshCmdReq();
        req.setCmd(cmd);
        req.setDevId(deviceId);
        req.setElementAddr(elementAddr);
        req.setNeedRsp(dstElementAddress);
        // No command arguments are sent, since args is an empty JSON object. The same 5 is used
        // both as the request's own timeout and as the send timeout.
        req.setArgs("{}");
        req.setTimeout(5);
        req.setModule(getModuleName());
        req.setNativeSender(mSDKBaseNativeService);
        MessageCommunication.newInstance().sendRequest(req, 5, resp -> {

            // 检查错误
            uSDKError err = ErrorUtil.resp2ErrorNew(resp);
            // 设置回调
            if (err != uSDKError.RET_USDK_OK) {
                CallbackCaller.onFailure(callback, err);
                return;
            }

            // Reached only when resp2ErrorNew reported RET_USDK_OK, so the cast to
            // DeviceBleMeshCmdResp runs only on a success reply.
            DeviceBleMeshCmdResp real = (DeviceBleMeshCmdResp) resp;
            // A success reply with blank args still counts as a failure. This case and a missing
            // reflected type below both report code -10006, and only the description tells them
            // apart.
            if (StringUtil.isBlank(real.getArgs())) {
                uSDKError err2 = new uSDKError(-10006);
                err2.setDescription("cmd result args null or empty!");
                CallbackCaller.onFailure(callback, err2);
                return;
            }

            // 设置回调
            Class type = BeanUtil.getParameterizedType(callback.getClass());
            if (null == type) {
                uSDKError err2 = new uSDKError(-10006);
                err2.setDescription("Reflect type null!");
                CallbackCaller.onFailure(callback, err2);
                return;
            }
            // The args JSON is parsed into the reflected class, and the unchecked cast to T relies
            // on that class matching the callback's type argument.
            T t = (T) JSON.parseObject(real.getArgs(), type);
            CallbackCaller.onSuccess(callback, t);

        });
    }

}
