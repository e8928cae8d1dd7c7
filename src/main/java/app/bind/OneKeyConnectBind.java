/*
 * Drives one-key network configuration and binding of several sub-devices through a router device.
 * startBind refuses to run while the base timer is ticking. Otherwise it starts the timer and
 * calls config, which sends one request listing every device id and installs a progress listener
 * on the shared OneKeyConnectHandler. The listener records each device's reported state (0, 1 or
 * 2) in deviceStates. Once the number of state-2 entries equals the number of devices, it cancels
 * and reports success on the UI thread through the callback saved by bindDevice. timeout reads the
 * same map to report per-device failures, then reports a timeout error.
 */
package app.bind;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.uhome.control.local.json.req.ConfigDeviceByOneKeyConnectReq;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKBaseNativeService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.IBindCallback;
import com.galdarix.uhome.usdk.bind.OneKeyConnectBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import app.device.OneKeyConnectHandler;
import app.device.OneKeyConnectManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 绑定、一键配网、自动连接到绑定
 *
 * 用来处理一键配网的业务类
 */
public class OneKeyConnectBind extends BaseDeviceBinder {

    /**
     * Holds the same bind info object passed to the base class, kept as its concrete one-key type.
     */
    public OneKeyConnectBindInfo bindInfo12;

    /**
     * 本次绑定已成功通知到上的子设备数量，因为需要全部通知成功才算绑定成功
     */
    public int successCount = 0;

    /**
     * 保存网关回调的各设备状态
     */
    public ConcurrentHashMap<String,Integer> deviceStates = new ConcurrentHashMap<>();

    /**
     * Set only by bindDevice, and read by the success path and by timeout, which cast it to
     * BindCallbackAdapter. Both final reports are posted to the UI thread and null this field
     * afterwards, so whichever runs second finds it null and reports nothing.
     */
    public IBindCallback<DeviceWrapper> bindCallback;

    public OneKeyConnectBind(OneKeyConnectBindInfo bindInfo) {
        super(bindInfo);
        this.bindInfo12 = bindInfo;
    }

    @Override
    public void startBind(IBindCallback<DeviceWrapper> callback) {
        // A running timer means a bind is already in progress; the new caller fails at once and
        // the current bind's state is left untouched.
        if (isTicking()) {
            callback.onFailure(ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError());
            return;
        }
        successCount = 0;
        // Gives the singleton handler this bind's trace id before any request is sent.
        OneKeyConnectHandler.getInstance().setTraceId(this.getTraceId());
        // The timer starts before the config request goes out, so the bind timeout also covers the
        // request.
        startTimer(bindInfo12.getTimeout());
        config(callback);
        // Seeds every device at state 0; a device still at 0 when timeout runs gets the
        // connect-failure progress.
        for(ConfigurableDevice device: bindInfo12.getDevicesInfo()){
            deviceStates.put(device.getDevId(), 0);
        }
    }

    @Override
    public void bindDevice(IBindCallback<DeviceWrapper> callback) {
        // Saves the callback so the progress listener and timeout can deliver the final result
        // after the base flow has started.
        this.bindCallback = callback;
        super.bindDevice(callback);
    }

    @Override
    public void config(IBindCallback<DeviceWrapper> callback) {
        // config
        final TraceNode traceNode = traceConfigStart(bindInfo12.getRouterDevice().getDeviceId());
        List<String> configDevices = new ArrayList<>();
        ConfigDeviceByOneKeyConnectReq req = new ConfigDeviceByOneKeyConnectReq();
        req.setRouterDeviceID(bindInfo12.getRouterDevice().getDeviceId());
        for(ConfigurableDevice device : bindInfo12.getDevicesInfo()){
            configDevices.add(device.getDevId());
        }
        req.setDevices(configDevices);
        req.setModule("local");
        // The smartlink send time is fixed at 30. The request timeout is two less than the bind
        // timeout, e.g. 60 gives 58, so the request ends before the bind timer; checkState limits
        // the bind timeout to 30..180, giving 28..178 here.
        req.setSmartlinkSendTime(30);
        req.setTimeout(bindInfo12.getTimeout() - 2);
        req.setNativeSender(SDKBaseNativeService.getInstance());
        // onSuccess only closes the config trace; overall success waits for state reports from the
        // listener. onFailure closes the trace with the error code, cancels the timer and fails
        // the callback passed to config.
        OneKeyConnectManager.getInstance().configDevice(req, new ICallback<Void>(){
            @Override
            public void onSuccess(Void data) {
                traceConfigResult(bindInfo12.getRouterDevice().getDeviceId(), 0, traceNode);
            }

            @Override
            public void onFailure(uSDKError error) {
                traceConfigResult(bindInfo12.getRouterDevice().getDeviceId(), error.getCode(), traceNode);
                cancel();
                CallbackCaller.onFailure(callback, error);
            }
        });
        // Replaces any listener the singleton handler held. States are 0 for the gateway
        // configuring, 1 for binding and 2 for bound; any other value produces no progress and no
        // map change.
        OneKeyConnectHandler.getInstance().setProgressListener((devId, state) -> {
            if (callback != null) {
                if(0 == state){
                    //网关正在配网
                    callback.notifyProgress(BindProgress.SEND_CONFIG_INFO, devId, null);
                    return;
                } else if (1 == state){ //设备正在被绑定
                    //绑定中
                    callback.notifyProgress(BindProgress.BIND_DEVICE, devId, null);
                    deviceStates.put(devId, 1);
                    return;
                } else if (2 == state){ //设备绑定成功
                    callback.notifyProgress(BindProgress.BIND_DEVICE_SUCCESS, devId, null);
                    deviceStates.put(devId, 2);
                    //设备全部绑定成功后才回调绑定成功
                    successCount = 0;
                    for(String key : deviceStates.keySet()) {
                        int state_code = deviceStates.get(key);
                        if(state_code == 2){
                            successCount = successCount + 1;
                        }
                        // Compares against the device count in the bind info; a match cancels the
                        // timer and posts the success report to the UI thread.
                        if(successCount == bindInfo12.getDevicesInfo().size()){
                            cancel();
                            UIPoster.getInstance().post(()->{
                                if (bindCallback!=null){
                                    // Records the trace end with the OK code. The adapter call
                                    // that follows passes null, which reports success.
                                    onBindError(ErrorConst.RET_USDK_OK.toError());
                                    ((BindCallbackAdapter) bindCallback).onBindError(null);
                                    bindCallback = null;
                                    deviceStates.clear();
                                }
                            });
                        }
                    }
                    return;
                }
            } else { //一键配网回调接口为空
                uSDKLogger.d("OneKeyConnectBindImpl config callback is null");
            }
        });
    }

    /**
     * Checks run in order: a gateway token must exist, the bind info must be non-null, the timeout
     * must lie in 30..180 inclusive, and at least one device must be listed. The first failing
     * check returns its error; otherwise the base class decides.
     */
    @Override
    public uSDKError checkState() {
        //判断是否调用连接网关接口
        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }

        if (bindInfo12 == null) {
            uSDKLogger.e("CFG&BD", "BD-INF", "OneKeyConnect bind: bindInfo is null", new Object[0]);
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("bindInfo=null");
            error.put("bindInfo=null");
            error.put("bindInfo", "");
            return error;
        }
        if (bindInfo12.getTimeout() < 30 || bindInfo12.getTimeout() > 180) {
            uSDKLogger.e("CFG&BD", "BD-INF", "OneKeyConnect bind: Illegal parameter timeout :" + bindInfo12.getTimeout(), new Object[0]);
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("timeout=" + bindInfo12.getTimeout());
            error.put("OneKeyConnect bind: Illegal parameter timeout :" + bindInfo12.getTimeout());
            error.put("mTimeout", "" + bindInfo12.getTimeout());
            return error;
        }
        if (bindInfo12.getDevicesInfo().size() <= 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "OneKeyConnect bind: devicesInfo is zero :" + bindInfo12.getTimeout(), new Object[0]);
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("devicesInfo=" + bindInfo12.getDevicesInfo().size());
            error.put("OneKeyConnect bind: devicesInfo is zero");
            error.put("devicesInfo", "");
            return error;
        }
        return super.checkState();
    }

    @Override
    public void prepareBind() {
        List<String> devices = new ArrayList<>();
        for(ConfigurableDevice device : bindInfo12.getDevicesInfo()){
            devices.add(device.getDevId());
        }
        // Opens the bind-level trace node with the router id, timeout and device id list; the
        // config trace and onBindError attach to it through getSRNode.
        TraceNode sr = TraceFactory.getSingleInstance().traceOneKeyConnectBindSR(bindInfo12.getAppCsNode(), bindInfo12.getRouterDevice().getDeviceId(), bindInfo12.getTimeout(), devices);
        setSRNode(sr);
    }

    /**
     * Nothing extra is done when the device comes online for this bind type.
     */
    @Override
    public void onDeviceOnline() {

    }

    /**
     * Only writes the closing trace record with the error's code and extended string and notifies
     * no caller; the success path calls it with the OK code.
     */
    @Override
    public void onBindError(uSDKError error) {
        TraceFactory.getSingleInstance().traceOneKeyConnectBindSS(bindInfo12.getRouterDevice().getDeviceId(), error.getCode(), getSRNode(), error.getExtendedString());
    }

    @Override
    public void timeout() {
        // Before cancelling, each device still at 0 gets a connect-failure progress and each at 1
        // a bind-failure progress; devices at 2 get none.
        for(String key : deviceStates.keySet()) {
            int state_code = deviceStates.get(key);
            if(state_code == 0){
                bindCallback.notifyProgress(BindProgress.BIND_PROGRESS_CONNECT_FAILURE, key, null);
            } else if(state_code == 1){
                bindCallback.notifyProgress(BindProgress.BIND_DEVICE_FAILURE, key, null);
            }
        }
        cancel();
        // The timeout report is posted to the UI thread; the null check and reset keep it from
        // following an already delivered success.
        UIPoster.getInstance().post(()->{
            if (bindCallback!=null){
                onBindError(ErrorConst.ERR_USDK_TIMEOUT.toError());
                ((BindCallbackAdapter) bindCallback).onBindError(ErrorConst.ERR_USDK_TIMEOUT.toError());
                bindCallback = null;
                deviceStates.clear();
            }
        });
    }

    /**
     * Opens the config trace under the bind-level node; traceConfigResult closes it with 0 on
     * success or the error's code.
     */
    public final TraceNode traceConfigStart(String routerDeviceId){
        return TraceFactory.getSingleInstance().traceOneKeyConnectBindCS(routerDeviceId, getSRNode());
    }

    public final TraceNode traceConfigResult(String routerDeviceId, int errCode, TraceNode traceNode){
        return TraceFactory.getSingleInstance().traceOneKeyConnectBindCR(routerDeviceId, errCode, traceNode);
    }
}
