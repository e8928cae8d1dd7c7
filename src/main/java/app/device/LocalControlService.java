/*
 * Acts as the singleton controller for the "local" module. Most public methods build a request
 * object, stamp it with getModuleName() and the shared mSDKBaseNativeService sender, and send it
 * through a new BusinessCenter. The response error number is then turned into an ErrorConst or
 * uSDKError for the caller's callback. Connect, disconnect, read, write, operation and
 * network-quality calls hand their final step to inherited methods of BaseControlService. Mesh
 * sub-device additions, removals and binding changes go to the base class first and are then
 * forwarded to the MeshEventListener installed with setListener. Devices flagged as virtual groups
 * are written and operated on through builder objects with this service as handler, not through
 * the native sender.
 */
package app.device;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetGatewayReq;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.local.api.DeviceDebugInfo;
import com.galdarix.uhome.control.local.json.ControlBaseProtocol;
import com.galdarix.uhome.control.local.json.req.EnableDeviceLogReq;
import com.galdarix.uhome.control.local.json.req.GetDeviceDebugInfoReq;
import com.galdarix.uhome.control.local.json.req.OnlineMeshDeviceListReq;
import com.galdarix.uhome.control.local.json.req.StartOTAReq;
import com.galdarix.uhome.control.local.json.req.UserTokenUpdateReq;
import com.galdarix.uhome.control.local.json.resp.GetDeviceDebugInfoResp;
import com.galdarix.uhome.control.local.json.resp.OnlineMeshDeviceListResp;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.BaseDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.SimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import java.util.List;

import app.alarm.AbsControlDevice;
import app.alarm.ErrorStringCallback;
import app.alarm.NetworkQualityInfo;
import app.control.BaseControlService;
import app.control.GatewayOperatorBuilder;
import app.control.TraceQuerier;
import app.control.TraceReporter;
import app.control.WriteOperatorBuilder;
import app.localdevice.LocalDevice;
import app.localdevice.MeshEventListener;
import melranex.DeviceIdUtils;

public class LocalControlService extends BaseControlService implements TraceReporter, TraceQuerier {

    /**
     * Value returned by getDefaultErrorCode as this module's default error code.
     */
    public static final int ERR_CODE = -23203;

    static {
        // Runs once when the class is initialized, so protocol registration happens before the
        // holder can construct the singleton instance.
        ControlBaseProtocol.register();
    }

    /**
     * Delegates to LocalControlHolder. The JVM creates the holder's instance when the holder class
     * is first initialized, which gives one shared service without explicit locking.
     */
    public static LocalControlService getInstance() {
        return LocalControlService.LocalControlHolder.getInstance();
    }

    /**
     * Public and unsynchronized, and it may stay null. In that case the three forwarding callbacks
     * only log a warning and drop the event after the base class has handled it.
     */
    public MeshEventListener listener;

    public void setListener(MeshEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSubDevicesRemoved(String meshGwId, List<Integer> list) {
        super.onSubDevicesRemoved(meshGwId, list);
        if (this.listener != null) {
            this.listener.onMeshNodesRemoved(meshGwId, list);
        } else {
            uSDKLogger.w("listener is null,so give up handleSubDeviceDel -%s--%s", meshGwId, list);
        }
    }

    @Override
    public void queryAllProperties(AbsControlDevice device) {
        // Unbound devices whose uplusId DeviceIdUtils recognizes get no property query at all.
        // Every other device, including a null one, reaches the base implementation.
        if (isNoBoundComplexDevice(device)) {
            uSDKLogger.d("getAllProperty exec device %s is no bound complexDevice so return",
                    (null != device) ? device.getDevId() : "null");
            return;
        }
        super.queryAllProperties(device);
    }

    /**
     * True only when the device reports itself unbound and its uplusId passes
     * DeviceIdUtils.isKnownType. Any exception along the lookup chain, such as a null device or a
     * null info object, is logged and yields false, so the caller goes on with the normal query.
     */
    public final boolean isNoBoundComplexDevice(AbsControlDevice device) {
        boolean ret = false;
        try {
            ret = !device.getUHomeDeviceInfo().getDeviceInfo().isBound() && DeviceIdUtils.isKnownType(device.getUplusId());
        } catch (Exception e) {
            uSDKLogger.e("isNoBoundComplexDevice error:" + e.getMessage());
        }
        return ret;
    }

    @Override
    public int getProtocolMode() {
        // Fixed protocol mode value reported for this module.
        return 2;
    }

    @Override
    public void onSubDevicesAdded(String meshGwId, List<Integer> list) {
        super.onSubDevicesAdded(meshGwId, list);
        if (this.listener != null) {
            this.listener.onMeshNodes(meshGwId, list);
        } else {
            uSDKLogger.w("listener is null,so give up handleSubDeviceAdd -%s--%s",
                    meshGwId, list);
        }
    }

    /**
     * Fire-and-forget: the response is only logged, so a failed token update is not reported to
     * anyone. The 5 is the timeout argument handed to sendRequest.
     */
    public void updateUserToken(String token) {
        UserTokenUpdateReq uReq = new UserTokenUpdateReq();
        uReq.setModule(getModuleName());
        uReq.setToken(token);
        uReq.setNativeSender(mSDKBaseNativeService);

        BusinessCenter bc = BusinessCenter.newInstance();
        bc.sendRequest(uReq, 5,  (rsp) -> {
            uSDKLogger.d("updateLocalDevUserToken rsp = %s", rsp);
        });
    }

    @Override
    public String getModuleName() {
        return "local";
    }

    @Override
    public void queryAllAlarms(AbsControlDevice device) {
        // Applies the same unbound-known-type filter as queryAllProperties, here to the alarm
        // query.
        if (isNoBoundComplexDevice(device)) {
            uSDKLogger.d("getAllAlarm exec device %s is no bound complexDevice so return",
                    (null != device) ? device.getDevId() : "null");
            return;
        }
        super.queryAllAlarms(device);
    }

    @Override
    public void onBindingChanged(String devId, String uplusId, String token) {
        super.onBindingChanged(devId, uplusId, token);
        if (this.listener != null) {
            this.listener.onMeshEvent(devId, uplusId, token);
        } else {
            uSDKLogger.w("listener is null,so give up handleBleAdvDeviceAdd %s--%s", devId, uplusId);
        }
    }

    /**
     * Validates in a fixed order (module started, device registered, protocolType non-null) and
     * reports the first failure through the callback before returning. Only after those checks
     * does it touch device state, setting the properties-loaded flag from notEquipVersion. The
     * device must be a LocalDevice because of the cast below, and a null SDK token is sent as an
     * empty string. The finished DeviceConnectReq goes to the inherited connectDevice together
     * with the callback.
     */
    public void tryConnectDevice2(String devId, String macAddress, String proId, String ip, int port, int sharedPort,
                                  ProtocolType protocolType, String security, boolean notEquipVersion, int eventDeviceTypeCode,
                                  String protVers, String subDeviceProductCode, int groupRole, int localKeyFlag, String dataFormat,
                                  ISimpleCallback callback) {

        if (!isModuleStarted()) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        AbsControlDevice device = this.getDevice(devId);
        if (device == null) {
            uSDKLogger.e("try to connect a not find device<id=%s>!!", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (protocolType == null) {
            uSDKLogger.e("try to connect device<id=%s> with null protocolType !!", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
            return;
        }

        device.setPropertiesLoaded(notEquipVersion);

        String token = SDKRuntime.getInstance().getToken();
        if (token == null) {
            token = "";
        }

        uSDKLogger.d("LocalControlService tryConnectDevice(%s,%s,%s,%d,%s).", devId, proId, ip, port, protocolType);
        // On this path the BLE id is always blank and the device type is 0. The uplusId field
        // carries proId, and the protocol is sent as the enum constant's name.
        DeviceConnectReq req = new DeviceConnectReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        req.setMacAddress(macAddress);
        req.setBleDevId("");
        req.setIp(ip);
        req.setPort(port);
        req.setDeviceType(0);
        req.setUplusId(proId);
        req.setProtocol(protocolType.name());
        req.setToken(token);
        req.setSecurityVersion("" + security);
        req.setSharedPort(sharedPort);

        req.setNativeSender(mSDKBaseNativeService);

        LocalDevice localDevice = (LocalDevice) device;
        // The mesh-gateway flag is encoded as 1 or 0, and eventDeviceTypeCode fills the aux-config
        // field. A null sub-device product code becomes an empty string, while protVers and
        // dataFormat pass through as given.
        req.setIsMeshGW(localDevice.isMeshGateway() ? 1 : 0);
        req.setIsAuxConfigCapability(eventDeviceTypeCode);
        req.setProtVers(protVers);
        req.setProductCode(subDeviceProductCode != null ? subDeviceProductCode : "");
        req.setGroupRole(groupRole);
        req.setLocalKeyFlag(localKeyFlag);
        req.setDataFormat(dataFormat);

        this.connectDevice(device, req, callback);
    }

    @Override
    public synchronized void unregisterDevice(String devId) {
        AbsControlDevice device = getDevice(devId);
        if (null == device) {
            return;
        }
        List<String> childIds = device.getChildDeviceIds();
        if (!ListUtil.isNullOrBlank(childIds)) {
            for (String childId : childIds) {
                AbsControlDevice child = getDevice(childId);
                if (null == child) {
                    continue;
                }
                child.setDeviceStatus(getModuleName(), DeviceStatus.STATUS_OFFLINE, 0);
            }
            onSubDevicesRemoved(devId, ListUtil.transform(childIds, DeviceIdUtils::getSubNo));
        }
        super.unregisterDevice(devId);
    }

    /**
     * Unlike tryConnectDevice2, the device lookup comes before the module check. When the module
     * is not started, the device is only marked disconnected locally and the callback gets
     * RET_USDK_OK without any request being sent.
     */
    public void disconnectDevice(String devId, String extendId, ISimpleCallback callback) {
        AbsControlDevice device = getDevice(devId);
        if (device == null) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (!isModuleStarted()) {
            device.setConnected(false);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        uSDKLogger.d("LocalControlService disConnectDevice(%s)", devId);
        DeviceDisconnectReq req = new DeviceDisconnectReq();
        req.setModule(getModuleName());
        req.setDevId(devId);
        req.setNativeSender(mSDKBaseNativeService);

        // Passes the built request and the callback to the inherited overload.
        this.disconnectDevice(device, req, callback);
    }

    @Override
    public void writeAttribute(final String devId, final String uplusId, final List<Integer> funCodes, final String trackid, final String value, final int timeout, final Trace trace, final ICallback<Void> callback) {
        BaseDeviceInfo device = (BaseDeviceInfo) this.devices.get(devId);
        if (device == null) {
            uSDKLogger.e("Device<%s> writeDeviceAttribute device not found in deviceMap", devId);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
        } else if (device.isVirtualGroup()) {
            WriteOperatorBuilder builder = new WriteOperatorBuilder();
            builder.setName(devId).setDescription(uplusId).setIds(funCodes).setKey(trackid).setValue(value).setCode(timeout);
            builder.setTrace(trace).setHandler(this);
            builder.build().execute();
            CallbackCaller.success(callback, null);
        } else if (this.tryHandleWriteChangeToTlv(devId, uplusId, funCodes, trackid, value, timeout, trace, callback)) {
            uSDKLogger.d("<%s> writeDeviceAttribute but change to tlv", devId);
        } else {
            this.writeDeviceAttribute(this.mSDKBaseNativeService, devId, uplusId, funCodes, trackid, value, timeout, trace, callback);
        }
    }

    @Override
    public void readAttribute(final String devId, final String uplusId, final List<Integer> funCodes, final String trackid, final int timeout, final Trace trace, final ICallback<String> callback) {
        this.readDeviceAttribute(this.mSDKBaseNativeService, devId, uplusId, funCodes, trackid, timeout, trace, callback);
    }

    @Override
    public void executeOperation(final String devId, final String name, List<Integer> funCodes, String subType, List<? extends DeviceArgument> arguments, int timeout, Trace trace, String description, ICallback<Void> callback) {
        BaseDeviceInfo device = (BaseDeviceInfo) this.devices.get(devId);
        if (device == null) {
            uSDKLogger.e("Device<%s> execDeviceOperation device not found in deviceMap", devId);
            CallbackCaller.failure(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND.toError());
        } else if (device.isVirtualGroup()) {
            GatewayOperatorBuilder builder = new GatewayOperatorBuilder();
            builder.setName(devId).setDescription(name).setIds(funCodes).setGatewayId(subType).setArguments(arguments).setDevId(description).setCode(timeout);
            builder.setTrace(trace).setHandler(this);
            builder.build().execute();
            CallbackCaller.success(callback, null);
        } else {
            this.doExecuteOperation(this.mSDKBaseNativeService, devId, name, funCodes, subType, arguments, timeout, trace, description, callback);
        }
    }

    @Override
    public void executeOperationForResult(final String devId, final String name, List<Integer> funCodes, String subType, List<? extends DeviceArgument> arguments, int timeout, Trace trace, String description, ICallback<String> callback) {
        this.doExecuteOperationForResult(this.mSDKBaseNativeService, devId, name, funCodes, subType, arguments, timeout, trace, description, callback);
    }

    /**
     * Sends an OnlineMeshDeviceListReq for devId with element address 0, using 65 as both the
     * request timeout and the sendRequest timeout. The response is always logged. A null callback
     * is allowed; otherwise it gets onSuccess(null) when the error maps to RET_USDK_OK and
     * onFailure with that error in every other case.
     */
    public void queryOnlineMeshDevices(final String devId, final ICallback<Void> callback) {
        OnlineMeshDeviceListReq operateReq = new OnlineMeshDeviceListReq();
        operateReq.setModule(this.getModuleName());
        operateReq.setDevId(devId);
        operateReq.setNativeSender(this.mSDKBaseNativeService);
        operateReq.setTimeout(65);
        operateReq.setElementAddr(0);
        BusinessCenter.newInstance().sendRequest(operateReq, 65, (resp) -> {
            uSDKLogger.d("OnlineMeshDeviceListResp = " + resp);
            if (null == callback) {
                return;
            }
            OnlineMeshDeviceListResp listResp = (OnlineMeshDeviceListResp) resp;
            uSDKError error = ErrorUtil.resp2Error(resp);
            if (error.sameAs(ErrorConst.RET_USDK_OK)) {
                callback.onSuccess(null);
            } else {
                callback.onFailure(error);
            }
        });
    }

    @Override
    public void trySetDeviceGatewayAndPort(final String devId, final String uplusId, String host, int port,
                                           final String gateway, int gatewayPort, String token, String security,
                                           ProtocolType type, final ISimpleCallback callback) {

        if (!isModuleStarted()) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        String ipV4Address = host;

        if (null != gateway && gateway.length() > 0 && gateway.length() <= 64) {
            if (!TextUtils.isEmpty(security) && TextUtils.isEmpty(token)) {
                CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_SECURITY_DEVICE_WITHOUT_TOKEN);
                return;
            }

            DeviceSetGatewayReq deviceSetGatewayReq = new DeviceSetGatewayReq();
            // A null token is sent as empty, and a null protocol type as an empty name. The
            // response error number is mapped back to an ErrorConst for the callback. An
            // IllegalArgumentException thrown while filling or sending the request is reported as
            // ERR_USDK_INVALID_PARAM instead.
            try {
                deviceSetGatewayReq.setNativeSender(this.mSDKBaseNativeService);
                deviceSetGatewayReq.setModule(this.getModuleName());
                deviceSetGatewayReq.setDevId(devId);
                deviceSetGatewayReq.setUplusId(uplusId);
                deviceSetGatewayReq.setIp4hostaddress(ipV4Address);
                deviceSetGatewayReq.setPort(port);
                deviceSetGatewayReq.setGateway(gateway);
                deviceSetGatewayReq.setGatewayport(gatewayPort);
                deviceSetGatewayReq.setToken(token == null ? "" : token);
                deviceSetGatewayReq.setSecurity(security);
                deviceSetGatewayReq.setProtocol(type != null ? type.name() : "");
                BusinessCenter.newInstance().sendRequest(deviceSetGatewayReq, (resp) -> CallbackCaller.simpleCallback(callback, ErrorConst.getErrorConstById(resp.getErrNo())));
            } catch (IllegalArgumentException e) {
                uSDKLogger.e("trySetDeviceGatewayAndPort error:" + e.getMessage());
                CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
            }
        } else {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_INVALID_PARAM);
        }
    }


    @Override
    public void queryBindInfo(String devId, String host, int port, String token, String security, ProtocolType type,
                              boolean traceEnable, TraceNode parentNode, ErrorStringCallback callback) {

        Runnable reportFailedDispatcher;

        if (!isModuleStarted()) {
            reportFailedDispatcher = () -> {
                if (null == callback) {
                    return;
                }
                callback.onResult(ErrorConst.ERR_MODULE_UNSTARTED, null);
            };
            UIPoster.getInstance().post(reportFailedDispatcher);
            return;
        }

        AbsControlDevice device = this.getDevice(devId);
        if (null == device) {
            reportFailedDispatcher = () -> {
                if (null == callback) {
                    return;
                }
                callback.onResult(ErrorConst.ERR_USDK_DEVICE_NOT_FOUND, null);
            };
            UIPoster.getInstance().post(reportFailedDispatcher);
            return;
        }

        String ipV4Address = host;
        if (TextUtils.isEmpty(ipV4Address)) {
            reportFailedDispatcher = () -> {
                if (null == callback) {
                    return;
                }
                callback.onResult(ErrorConst.ERR_USDK_NOT_SUPPORT, null);
            };
            UIPoster.getInstance().post(reportFailedDispatcher);
            return;
        }

        if (!TextUtils.isEmpty(token) && token.length() <= 32) {
            DeviceBindInfoReq blReq = new DeviceBindInfoReq();

            try {
                blReq.setNativeSender(this.mSDKBaseNativeService);
                blReq.setDevId(devId);
                blReq.setIp4hostAddress(ipV4Address);
                blReq.setPort(port);
                blReq.setToken(token);
                blReq.setSecurity(security);
                // The shared-port flag comes from the registered device, not from the arguments.
                blReq.setIsSharePort(device.getSharedPort());
                blReq.setProtocol(type == null ? "" : type.name());

                // With tracing on, a request trace node is created before sending, and the
                // response is reported against it together with the error number; both calls cast
                // the device to LocalDevice. With tracing off the node stays null and is not used.
                TraceNode query = traceEnable ?
                        TraceFactory.getSingleInstance().getDeviceBindInfoCS(devId, ((LocalDevice) device).getSecurityVersion3(), parentNode)
                        : null;

                BusinessCenter.newInstance().sendRequest(blReq, (resp) -> {

                    ErrorConst ec = ErrorConst.getErrorConstById(resp.getErrNo());
                    // Bind info text is read only when the error number equals RET_USDK_OK's id.
                    // For any other result the callback gets null info alongside the mapped error.
                    String info = ErrorConst.RET_USDK_OK.getErrorId() == resp.getErrNo() ? ((DeviceBindInfoResp) resp).getInfo() : null;

                    if (traceEnable) {
                        TraceFactory.getSingleInstance().getDeviceBindInfoCR(resp.getErrNo(), devId, ((LocalDevice) device).getSecurityVersion3(), query);
                    }

                    final String r = info;
                    final Runnable dc = () -> {
                        if (null == callback) {
                            return;
                        }
                        callback.onResult(ec, r);
                    };

                    UIPoster.getInstance().post(dc);
                });
            } catch (Exception e) {
                reportFailedDispatcher = () -> {
                    if (null == callback) {
                        return;
                    }
                    callback.onResult(ErrorConst.ERR_USDK_INVALID_PARAM, null);
                };
                UIPoster.getInstance().post(reportFailedDispatcher);
            }
        } else {
            reportFailedDispatcher = () -> {
                if (null == callback) {
                    return;
                }
                callback.onResult(ErrorConst.ERR_USDK_INVALID_PARAM, null);
            };

            UIPoster.getInstance().post(reportFailedDispatcher);
        }
    }

    @Override
    public void queryNetworkQuality(String devId, int timeout, Trace trace, ICallback<NetworkQualityInfo> callback) {
        this.getNetworkQuality(this.mSDKBaseNativeService, devId, timeout, trace, callback);
    }

    @Override
    public void queryDeviceState(String devId, ISimpleCallback callback) {
    }

    @Override
    public boolean isModuleStarted() {
        return true;
    }

    /**
     * Starts an over-the-air update from the file path ota, using Integer.MAX_VALUE as both the
     * request timeout and the value passed to sendRequest. The gwmac argument is carried in the
     * security-version field and is empty when null. The response error number is mapped to an
     * ErrorConst for an optional callback.
     */
    public void startOta(String devId, String ota, String host, int port, String gwmac, ISimpleCallback callback) {
        StartOTAReq request = new StartOTAReq();
        request.setModule(this.getModuleName());
        request.setDevId(devId);
        request.setTimeout(Integer.MAX_VALUE);
        request.setOtaFilePath(ota);
        request.setIp(host);
        request.setPort(port);
        request.setSecurityVersion(gwmac == null ? "" : gwmac);
        request.setNativeSender(this.mSDKBaseNativeService);
        BusinessCenter.newInstance().sendRequest(request, request.getTimeout(), (resp) -> {
            if (null != callback) {
                callback.onCallback(ErrorConst.getErrorConstById(resp.getErrNo()));
            }
        });
    }

    /**
     * Toggles device logging with the flag encoded as 1 or 0, an empty trace id and timeout 5. The
     * response goes through resp2ErrorNew, and a null callback simply drops it.
     */
    public void enableDeviceLog(String devId, boolean enable, SimpleCallback callback) {
        EnableDeviceLogReq enableDeviceLogReq = new EnableDeviceLogReq();
        enableDeviceLogReq.setModule(getModuleName());
        enableDeviceLogReq.setDevId(devId);
        enableDeviceLogReq.setTraceId("");
        enableDeviceLogReq.setEnableLog(enable ? 1 : 0);
        enableDeviceLogReq.setTimeout(5);
        enableDeviceLogReq.setNativeSender(mSDKBaseNativeService);

        BusinessCenter.newInstance().sendRequest(enableDeviceLogReq, 5, response -> {
            if (null != callback) {
                callback.onCallback(ErrorUtil.resp2ErrorNew(response));
            }
        });
    }

    /**
     * Any error other than RET_USDK_OK goes to onFailure and stops there. On success, only the DNS
     * address, DNS switch and log-enable values are copied from the response into a new
     * DeviceDebugInfo for onSuccess.
     */
    public void getDeviceDebugInfo(String devId, ICallback<DeviceDebugInfo> callback) {
        GetDeviceDebugInfoReq getDeviceDebugInfoReq = new GetDeviceDebugInfoReq();
        getDeviceDebugInfoReq.setModule(getModuleName());
        getDeviceDebugInfoReq.setDevId(devId);
        getDeviceDebugInfoReq.setTraceId("");
        getDeviceDebugInfoReq.setTimeout(5);
        getDeviceDebugInfoReq.setNativeSender(mSDKBaseNativeService);

        BusinessCenter.newInstance().sendRequest(getDeviceDebugInfoReq, 5, response -> {
            uSDKError error = ErrorUtil.resp2ErrorNew(response);
            if (!error.sameAs(uSDKError.RET_USDK_OK)) {
                CallbackCaller.onFailure(callback, error);
                return;
            }

            GetDeviceDebugInfoResp resp = (GetDeviceDebugInfoResp) response;
            DeviceDebugInfo deviceDebugInfo = new DeviceDebugInfo();
            deviceDebugInfo.setDnsIp(resp.getDnsIp());
            deviceDebugInfo.setDnsSwitch(resp.getDnsSwitch());
            deviceDebugInfo.setLogEnable(resp.getLogEnable());
            CallbackCaller.onSuccess(callback, deviceDebugInfo);
        });
    }

    /**
     * Initialization-on-demand holder: the instance is built the first time this class is
     * initialized, whether through getInstance here or through direct access to the field.
     */
    public static class LocalControlHolder {
        public static final LocalControlService instance = new LocalControlService();

        public static LocalControlService getInstance() {
            return instance;
        }
    }

    @Override
    public int getDefaultErrorCode() {
        return ERR_CODE;
    }
}
