/*
 * Binds a cellular module's devices to the user's account through the cloud, in three flows. bind
 * runs BindTask, which polls for unbound devices under the module ID and queues them; a BindWorker
 * thread sends one bind request per queued device, and the listeners report each outcome back
 * until nothing is pending or time runs out. bindOpenWindowDevice binds one known device in a
 * RetryDo loop while a cloud add-event listener triggers cleanConfigDevice. getOpenWindowDevices
 * polls the devices under the module. The static binding flag lets only one bind run at a time
 * across all instances.
 */
package com.galdarix.uhome.usdk.bind;

import android.content.Context;
import android.text.TextUtils;

import account.AccountManager;
import bindresult.BindResult2;
import app.cloud.DeviceAttributeListener;
import app.notify.DeviceSearchNotifier;
import app.scanner.ScanDispatcher;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.Encrypt;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSON;
import com.galdarix.library.sumhttp.bean.dto.BindResultDTO;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.plugin.OnCompletedListener;
import com.galdarix.library.sumhttp.plugin.OnErrorListener;
import com.galdarix.library.sumhttp.plugin.Response;
import com.galdarix.library.sumhttp.plugin.RetryExecutor;
import com.galdarix.library.sumhttp.plugin.RetryTask;
import com.galdarix.library.sumhttp.plugin.resp.JsonArrayResponse;
import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.nfc.service.HttpHelper;
import com.galdarix.uhome.nfc.service.entity.ModuleDeviceInfoResultDto;
import com.galdarix.uhome.trace.api.TraceFactory;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceInfo;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import com.galdarix.uhome.usdk.bind.entity.DeviceWithError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CellularBinder {

    /**
     * Cap on the pause in the add-event listener after cleanConfigDevice; it is passed to
     * Thread.sleep, so the unit is milliseconds.
     */
    public static final long MAX_SLEEP_MILLIS = 8;

    /**
     * Shared by every instance: bind claims it with compareAndSet, and both onBindCompleted and
     * onBindFailed clear it. A bind started while it is set fails with
     * ERR_USDK_DEVICE_IS_IN_BINDING.
     */
    public final static AtomicBoolean binding = new AtomicBoolean(false);
    /**
     * 模组绑定设备超时码
     */
    public final static int BIND_TIMEOUT_CODE = 2000005;

    /**
     * Makes cleanConfigDevice run at most once per binder; cleanStartTime stays 0 until that run
     * records its start.
     */
    private AtomicBoolean cleanStarted = new AtomicBoolean(false);
    private long cleanStartTime = 0;

    /**
     * Each constructor sets only one of these two: bind and getOpenWindowDevices read
     * cellularBindInfo, and bindOpenWindowDevice reads openWindowBindInfo.
     */
    private CellularDeviceBindInfo cellularBindInfo;
    private OpenWindowDeviceBindInfo openWindowBindInfo;

    public CellularBinder(CellularDeviceBindInfo cellularDeviceBindInfo) {
        this.cellularBindInfo = cellularDeviceBindInfo;
    }

    public CellularBinder(OpenWindowDeviceBindInfo openWindowDeviceBindInfo) {
        this.openWindowBindInfo = openWindowDeviceBindInfo;
        // The open-window flow calls AccountManager directly, so the SDK token is handed to it
        // here; for the cellular flow BindWorker does the same.
        AccountManager.getInstance().setAccessToken(SDKRuntime.getInstance().getToken());
    }

    /**
     * 绑定设备. 该方法将立即返回, 其过程状态通过callback传递.
     * 首先通过模组IMEI查询未绑定的设备, 然后逐个绑定设备, 当超时时返回查询到的设备和绑定结果.
     *
     * @param callback 回调接口
     */
    public void bind(IBindCellularDeviceCallback callback) {
        uSDKLogger.d("start working with:" + cellularBindInfo.getModuleID());
        // The trace node becomes the parent for BindTask's traces and for the final status traced
        // by the completion handlers.
        TraceNode traceNode = startTrace();

        //检测基础环境
        uSDKError error = checkBindEnabled();
        if (error != null) {
            uSDKLogger.d("check bind enabled error with %s", error.toString());
            onBindFailed(callback, error, cellularBindInfo.getAppCsNode());
            return;
        }

        //防止重复绑定
        if (!binding.compareAndSet(false, true)) {
            // Reached when another bind holds the flag; compareAndSet tests and sets in one atomic
            // step, so two concurrent callers cannot both get past it.
            uSDKLogger.d("check bind enabled error with binder is running!");
            onBindFailed(callback, ErrorConst.ERR_USDK_DEVICE_IS_IN_BINDING.toError(), cellularBindInfo.getAppCsNode());
            return;
        }

        //检测模组参数是否异常
        String moduleID = cellularBindInfo.getModuleID();
        // A failure here happens after the flag was taken; onBindFailed clears it again.
        if (TextUtils.isEmpty(moduleID)) {
            onBindFailed(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError(), cellularBindInfo.getAppCsNode());
            return;
        }

        // timeout is in seconds. BindTask turns it into its own deadline, and the executor gets
        // the same span in milliseconds, e.g. 60 becomes 60000.
        int timeout = cellularBindInfo.getTimeout();
        // The two lambdas send the task's completion to onBindCompleted and its error to
        // onBindFailed; both clear the binding flag and notify the caller.
        BindTask bindTask = new BindTask(moduleID, timeout, traceNode, callback,
                (result) -> onBindCompleted(callback, result, traceNode),
                (code, message) -> onBindFailed(callback, createInternalError(code, message), traceNode));
        binding.set(true);
        RetryExecutor.execute(bindTask, timeout * 1000L);
    }

    /**
     * 开窗绑定
     *
     * @param callback 回调
     *                 {@link ErrorConst#ERR_USDK_UNSTARTED}
     *                 {@link ErrorConst#ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST}
     *                 {@link ErrorConst#ERR_USDK_INVALID_PARAM}
     *                 {@link ErrorConst#ERR_USDK_TIMEOUT}
     *                 {@link #BIND_TIMEOUT_CODE}
     */
    public void bindOpenWindowDevice(ICallback<String> callback) {
        // Each check fails fast with its own error before the add listener is registered, so these
        // paths leave nothing to remove.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }

        if (openWindowBindInfo == null || TextUtils.isEmpty(openWindowBindInfo.getDeviceId())
                || TextUtils.isEmpty(openWindowBindInfo.getTypeId())) {
            uSDKLogger.e("bindOpenWindowDevice openWindowDevice is invalid!");
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        int timeout = openWindowBindInfo.getTimeout();
        // Valid range is 15 to 120 seconds inclusive; 14 or 121 fails with ERR_USDK_INVALID_PARAM.
        if (timeout > 120 || timeout < 15) {
            uSDKLogger.e("bindOpenWindowDevice timeout<%d> is invalid !", timeout);
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        // Called for cloud add events while this bind runs; it reacts only to events whose temp ID
        // matches the configured device.
        DeviceAttributeListener proListener = new DeviceAttributeListener() {

            @Override
            public void onAttributeChanged(String deviceId, String deviceTmpId) {
                if (TextUtils.isEmpty(deviceTmpId)) {
                    uSDKLogger.d("bindOpenWindowDevice %s deviceTempId is null", openWindowBindInfo);
                    return;
                }

                // Matches the configured device ID directly or, when the device is known locally,
                // its temp ID, MAC or device ID, all ignoring case.
                if (!matchesDevice(deviceTmpId)) {
                    return;
                }

                // If this call is the one that started the clean, wait the full MAX_SLEEP_MILLIS.
                // If a clean was already started, wait what remains of MAX_SLEEP_MILLIS since it
                // began; otherwise do not wait. For example, a clean started 3 ms ago gives a
                // 5 ms sleep, and 20 ms ago gives none. The log
                // below states the wait is there so the bound-delete notice from cleanConfigDevice
                // can be handled before the add event goes on.
                long sleepInterval = MAX_SLEEP_MILLIS;
                if (!cleanConfigDevice(deviceTmpId)) {
                    if (cleanStartTime != 0) {
                        sleepInterval = MAX_SLEEP_MILLIS - (System.currentTimeMillis() - cleanStartTime);
                        if (sleepInterval < 0) {
                            sleepInterval = 0;
                        }
                    } else {
                        sleepInterval = 0;
                    }
                }

                uSDKLogger.d("bindOpenWindowDevice %s sleep %d after cleanConfigDevice " +
                                "try to support search device del notify!",
                        openWindowBindInfo, sleepInterval);
                if (sleepInterval == 0) {
                    return;
                }
                try {
                    Thread.sleep(sleepInterval);
                } catch (Exception e) {
                }
            }
        };
        // Registered before the retry loop starts, so add events during the bind are seen; finish
        // removes it on both outcomes.
        CloudEventDispatcher.getInstance().addDeviceAddProListener(proListener);

        //手机绑定平台
        new RetryDo<String>(timeout * 1000, 5 * 1000) {
            @Override
            public void finish(CommonResult<String> commonResult) {
                // On success the temp device is cleaned here as well; if the add listener already
                // ran cleanConfigDevice, this call returns without doing anything.
                if (ErrorConst.RET_USDK_OK.toError().sameAs(commonResult.getError())) {
                    String deviceTmpId = getTempDeviceId();
                    if (!TextUtils.isEmpty(deviceTmpId)) {
                        cleanConfigDevice(deviceTmpId);
                    } else {
                        uSDKLogger.d("cleanConfigDevice %s but tempId is null !", openWindowBindInfo);
                    }
                    CallbackCaller.success(callback, commonResult.getData());
                } else {
                    CallbackCaller.failure(callback, commonResult.getError());
                }
                CloudEventDispatcher.getInstance().removeDeviceAddProListener(proListener);
            }

            @Override
            public void onceBegin(long endTimeStamp) {
                // Each attempt starts as a timeout and is overwritten only when the cloud replies.
                CommonResult<String> commonResult = new CommonResult<>();
                commonResult.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());
                //开窗绑定调用平台接口
                bindOnCloud(openWindowBindInfo.getDeviceId(), openWindowBindInfo.getTypeId(), Encrypt.md5(SDKRuntime.getInstance().getToken()), new ICallback<String>() {
                    @Override
                    public void onSuccess(String deviceId) {
                        commonResult.setError(ErrorConst.RET_USDK_OK.toError());
                        commonResult.setData(deviceId);
                        onceEnd(commonResult);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        commonResult.setError(error);
                        // Codes 301 and BIND_TIMEOUT_CODE end the whole loop through finish; any
                        // other failure ends only this attempt through onceEnd.
                        if (error.getCode() == 301 || error.getCode() == BIND_TIMEOUT_CODE) {
                            finish(commonResult);
                        } else {
                            onceEnd(commonResult);
                        }
                    }
                });
            }


        }.start();
    }

    /**
     * 获取当前模组sim下的开窗绑定设备列表
     *
     * @param callback 回调
     *                 {@link ErrorConst#ERR_USDK_UNSTARTED}
     *                 {@link ErrorConst#ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST}
     *                 {@link ErrorConst#ERR_USDK_INVALID_PARAM}
     *                 {@link ErrorConst#ERR_USDK_TIMEOUT}
     */
    public void getOpenWindowDevices(ICallback<List<OpenWindowDeviceBindInfo>> callback) {
        if (!uSDKManager.getSingleInstance().isStarted()) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_UNSTARTED.toError());
            return;
        }

        if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }

        if (cellularBindInfo == null) {
            uSDKLogger.e("getOpenWindowDevices bindInfo is null !");
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        if (TextUtils.isEmpty(cellularBindInfo.getModuleID())) {
            uSDKLogger.e("getOpenWindowDevices moduleId is null !");
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        int timeout = cellularBindInfo.getTimeout();
        // Range here is 5 to 120 seconds, unlike 15 to 120 for the open-window bind and 30 to 180
        // for bind.
        if (timeout > 120 || timeout < 5) {
            uSDKLogger.e("getOpenWindowDevices timeout<%d> is invalid !", timeout);
            CallbackCaller.onFailure(callback, ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            return;
        }

        new RetryDo<List<OpenWindowDeviceBindInfo>>(cellularBindInfo.getTimeout() * 1000, 5 * 1000) {
            @Override
            public void finish(CommonResult<List<OpenWindowDeviceBindInfo>> commonResult) {
                if (ErrorConst.RET_USDK_OK.toError().sameAs(commonResult.getError())) {
                    CallbackCaller.success(callback, commonResult.getData());
                } else {
                    CallbackCaller.failure(callback, commonResult.getError());
                }
            }

            @Override
            public void onceBegin(long endTimeStamp) {
                CommonResult<List<OpenWindowDeviceBindInfo>> commonResult = new CommonResult<>();
                // Starting as a timeout means a null or empty list also ends the attempt with
                // ERR_USDK_TIMEOUT.
                commonResult.setError(ErrorConst.ERR_USDK_TIMEOUT.toError());

                HttpHelper.getOpenWindowDevices(cellularBindInfo.getModuleID(), null, new IResponseCallback<List<ModuleDeviceInfoResultDto>>() {
                    @Override
                    public void onSuccess(List<ModuleDeviceInfoResultDto> deviceInfoResultDtos) {
                        // Only a non-empty list counts as success; each entry keeps its device ID,
                        // type ID and module type.
                        if (deviceInfoResultDtos != null && deviceInfoResultDtos.size() > 0) {
                            commonResult.setError(ErrorConst.RET_USDK_OK.toError());
                            commonResult.setData(ListUtil.transform(deviceInfoResultDtos,
                                    dto -> new OpenWindowDeviceBindInfo.Builder()
                                            .deviceId(dto.getDeviceId())
                                            .typeId(dto.getTypeId())
                                            .moduleType(dto.getModuleType())
                                            .build()));
                        }
                        onceEnd(commonResult);
                    }

                    @Override
                    public void onError(Exception e) {
                        uSDKLogger.e("getOpenWindowDevices error<%s>", e.getMessage());
                        // The exception message is attached as the reason on the existing timeout
                        // error, so the caller sees ERR_USDK_TIMEOUT with that text.
                        uSDKError error = commonResult.getError();
                        error.setFailureReason(e.getMessage());
                        commonResult.setError(error);
                        onceEnd(commonResult);
                    }
                });
            }
        }.start();
    }

    //region 私有函数
    private uSDKError checkBindEnabled() {
        // Returns the first failed precondition, or null when binding may start. The checks run in
        // this order: SDK state is STARTED, the module ID is not empty, the timeout is 30 to 180
        // seconds inclusive, the token is not empty.
        String moduleID = cellularBindInfo.getModuleID();
        int timeout = cellularBindInfo.getTimeout();
        uSDKError result = null;
        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            result = ErrorConst.ERR_USDK_UNSTARTED.toError();
        } else if (TextUtils.isEmpty(moduleID)) {
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("param [moduleID] is required!");
            result.put("param [moduleID] is required!");
            result.put("moduleID", "");
        } else if (timeout < 30 || timeout > 180) {
            result = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            result.setFailureReason("param [timeout] is required!");
            result.put("param [timeout] is required!");
            result.put("timeout", timeout + "");
        } else if (TextUtils.isEmpty(SDKRuntime.getInstance().getToken())) {
            result = ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }
        return result;
    }

    private TraceNode startTrace() {
        // Opens the session trace with the app node, module ID and timeout.
        return TraceFactory.getSingleInstance()
                .traceCellularBindSR(cellularBindInfo.getAppCsNode(), cellularBindInfo.getModuleID(), cellularBindInfo.getTimeout());
    }

    private void onBindCompleted(IBindCellularDeviceCallback callback, BindResult2 result, TraceNode traceNode) {
        uSDKError error = result.getError();
        // Traces 00000 when the error is the RET_USDK_OK instance, otherwise its numeric code.
        String code = (error != uSDKError.RET_USDK_OK) ? ("" + error.getCode()) : "00000";
        traceBindStatus(traceNode, cellularBindInfo.getModuleID(), code, error.getExtendedString());

        // The flag is released before the callback is posted, so a new bind can start from inside
        // completionHandler.
        binding.set(false);

        notifyCallback(callback, error, result.getSuccessDevices(), result.getFailedDevices());
    }

    private void onBindFailed(IBindCellularDeviceCallback callback, uSDKError error, TraceNode traceNode) {
        // Used both for early rejections and for task errors. It passes null device lists, so on
        // this path the caller gets only the error.
        traceBindStatus(traceNode, cellularBindInfo.getModuleID(), ("" + error.getCode()), error.getExtendedString());

        binding.set(false);

        notifyCallback(callback, error, null, null);
    }

    private void notifyCallback(IBindCellularDeviceCallback callback, uSDKError error, List<uSDKDevice> deviceList, List<DeviceWithError> errorList) {
        // Every final result, whether success or failure, reaches the caller through this one
        // UIPoster post.
        UIPoster.getInstance()
                .post(() -> callback.completionHandler(deviceList, errorList, error));
    }

    private void traceBindStatus(TraceNode parent, String moduleId, String rrt, String msg) {
        TraceFactory.getSingleInstance().traceCellularSS(parent, moduleId, rrt, msg);
    }

    private static void addNewDevices(ConcurrentHashMap<String, ModuleDeviceInfoResultDto> pending,
                                      List<ModuleDeviceInfoResultDto> unbinds,
                                      Queue<ModuleDeviceInfoResultDto> queue) {

        // Adds each non-null device that is not already in pending to both the map and the queue,
        // so a device reported by several polls is queued once. For example, polls returning [A,B]
        // and then [A,B,C] queue only C the second time.
        for (int i = 0; i < unbinds.size(); ++i) {
            ModuleDeviceInfoResultDto deviceInfo = unbinds.get(i);

            if (deviceInfo == null) {
                continue;
            }
            String deviceId = deviceInfo.getDeviceId();
            if (pending.get(deviceId) == null) {
                pending.put(deviceId, deviceInfo);
                queue.add(deviceInfo);
            }
        }
    }

    private boolean cleanConfigDevice(String deviceTmpId) {
        // The first caller claims cleanStarted and later calls return false; an empty temp ID
        // returns false after the flag is already claimed.
        if (!cleanStarted.compareAndSet(false, true)) {
            return false;
        }

        if (TextUtils.isEmpty(deviceTmpId)) {
            uSDKLogger.d("cleanConfigDevice %s deviceTmpId is null", openWindowBindInfo);
            return false;
        }

        uSDKLogger.d("cleanConfigDevice start %s-%s", deviceTmpId, openWindowBindInfo);
        // The start time feeds the add listener's remaining-wait calculation; then a bound-delete
        // is published for the temp ID and search listeners are notified with result 7.
        cleanStartTime = System.currentTimeMillis();
        ScanDispatcher.publishBoundDelete(deviceTmpId);
        DeviceSearchNotifier.getInstance().notifyBindResult(deviceTmpId, 7);
        return true;
    }

    private static void removeBoundDevices(List<ModuleDeviceInfoResultDto> unboundList,
                                           ConcurrentHashMap<String, uSDKDevice> bound) {
        // Drops from the polled list every device already in bound, using Iterator.remove to
        // delete while walking; null entries stay and addNewDevices skips them.
        Iterator<ModuleDeviceInfoResultDto> ite = unboundList.iterator();

        while (ite.hasNext()) {
            ModuleDeviceInfoResultDto info = ite.next();
            if (info == null) {
                continue;
            }

            uSDKDevice device = bound.get(info.getDeviceId());
            if (device != null) {
                ite.remove();
            }
        }
    }

    private static uSDKError createInternalError(int code, String message) {
        // Gives a description such as [10003] [message], keeping the task's code visible inside
        // ERR_INTERNAL.
        uSDKError error = ErrorConst.ERR_INTERNAL.toError();
        error.setDescription("[" + code + "] [" + message + "]");
        return error;
    }

    private boolean matchesDevice(String tempId) {
        // A direct match on the configured ID needs no lookup; otherwise the device must be known
        // locally, and an unknown device never matches.
        if (StringUtil.equalsIgnoreCase(tempId, openWindowBindInfo.getDeviceId())) return true;
        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().getInfoByKey(openWindowBindInfo.getDeviceId());
        if (uHomeDeviceInfo == null) {
            uSDKLogger.d("cleanConfigDevice deviceInfo is null for deviceTmpId:%s", tempId);
            return false;
        }
        return StringUtil.equalsIgnoreCase(tempId, uHomeDeviceInfo.getDeviceTmpId())
                || StringUtil.equalsIgnoreCase(tempId, uHomeDeviceInfo.getMac())
                || StringUtil.equalsIgnoreCase(tempId, uHomeDeviceInfo.getDeviceId());
    }

    private String getTempDeviceId() {
        // Null when the device is not known locally; bindOpenWindowDevice then skips cleaning.
        UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().getInfoByKey(openWindowBindInfo.getDeviceId());
        if (uHomeDeviceInfo == null) {
            uSDKLogger.d("getTempDeviceId deviceInfo is null");
            return null;
        } else {
            return uHomeDeviceInfo.getDeviceTmpId();
        }
    }

    private void bindOnCloud(String deviceId, String typeId, String account, ICallback<String> callback) {
        // On success the device is created and added as remote before the callback gets its ID.
        // Both failure kinds report ERR_USDK_TIMEOUT; only retCodes 301 and BIND_TIMEOUT_CODE are
        // applied to it with ErrorUtil.http2Error.
        AccountManager.getInstance().bindDevice(SDKRuntime.getInstance().getContext(), deviceId, null,
                account, new IAccountListener<BindResultDTO>() {
                    @Override
                    public void onResponseSuccess(BindResultDTO data) {
                        uSDKLogger.d("bindOpenWindowDevice success: %s", deviceId);

                        DeviceRegistry deviceRegistry = DeviceRegistry.getInstance();
                        com.galdarix.uhome.usdk.api.DeviceBaseInfo2 baseInfo = new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(deviceId, typeId, "");
                        uSDKDevice device = deviceRegistry.createDevice(deviceId, "", "", typeId);

                        DeviceInfo deviceInfo = device.getUHomeDeviceInfo().getDeviceInfo();
                        deviceInfo.setName(data.getDeviceName());
                        deviceInfo.setPid(data.getPid());
                        deviceInfo.getCloudInfo().setDataFormat(data.getDf());
                        deviceRegistry.addDevice(device, baseInfo, uSDKDeviceNetTypeConst.NET_REMOTE);

                        CallbackCaller.onSuccess(callback, deviceId);
                    }

                    @Override
                    public void onHttpError(RespCommonModel baseModel) {
                        uSDKLogger.d("bindOpenWindowDevice with http error: %s", baseModel.toString());
                        // An HTTP error keeps the timeout code and uses the server's retInfo as
                        // the reason.
                        uSDKError error = ErrorConst.ERR_USDK_TIMEOUT.toError();
                        error.setFailureReason(baseModel.getRetInfo());
                        CallbackCaller.onFailure(callback, error);
                    }

                    @Override
                    public void onResponseFailed(RespCommonModel baseModel) {
                        uSDKLogger.d("bindOpenWindowDevice with response failed: %s", baseModel.toString());
                        uSDKError error = ErrorConst.ERR_USDK_TIMEOUT.toError();
                        if (baseModel.getRetCode().equals(String.valueOf(301)) ||
                                baseModel.getRetCode().equals(String.valueOf(BIND_TIMEOUT_CODE))) {
                            ErrorUtil.http2Error(error, baseModel.getRetCode(), baseModel.getRetInfo());
                        }
                        CallbackCaller.onFailure(callback, error);
                    }
                });
    }

    /**
     * Owns all state for one cellular bind. Each retry polls the unbound list; the worker's
     * listeners then move devices from pending to bound or failed. The pending, bound and failed
     * updates in doWorking, onDeviceBound and onDeviceFailed run under the result monitor, so the
     * polling and callback threads do not interleave them.
     */
    public static class BindTask extends RetryTask {

        private final String moduleId;
        private final TraceNode traceNode;
        /**
         * Absolute end time in epoch milliseconds. It is package-visible so BindAccountListener
         * can pass it to DeviceRegister.
         */
        final long deadline;

        private final IBindCellularDeviceCallback callback;
        /**
         * foundDevices size at the last refresh; starting at -1 means the first non-empty poll
         * always counts as a change.
         */
        private final AtomicInteger lastTotal = new AtomicInteger(-1);
        /**
         * Final result, also used as the lock for pending, bound and failed updates.
         */
        private final BindResult2 result = new BindResult2();
        /**
         * 模组查找到的所有设备
         */
        private final Map<String, ModuleDeviceInfoResultDto> foundDevices = new HashMap<>();
        /**
         * 待绑定设备
         */
        private final ConcurrentHashMap<String, ModuleDeviceInfoResultDto> pendingDevices = new ConcurrentHashMap<>();
        /**
         * 已绑定设备
         */
        private final ConcurrentHashMap<String, uSDKDevice> boundDevices = new ConcurrentHashMap<>();
        /**
         * 绑定失败设备
         */
        private final ConcurrentHashMap<String, DeviceWithError> failedDevices = new ConcurrentHashMap<>();
        /**
         * 阻塞队列
         */
        private final BlockingQueue<ModuleDeviceInfoResultDto> pendingQueue = new LinkedBlockingQueue<>();

        /**
         * Created on the first non-empty poll and cleared by stopWorker.
         */
        private BindWorker worker;

        public BindTask(String moduleId, int timeout,
                        TraceNode traceNode, IBindCellularDeviceCallback callback,
                        OnCompletedListener<BindResult2> onCompletedListener,
                        OnErrorListener onErrorListener) {

            super(onCompletedListener, onErrorListener, 10000L);

            this.moduleId = moduleId;
            this.traceNode = traceNode;
            this.callback = callback;
            // For example, a timeout of 60 gives a deadline 60000 ms after construction.
            this.deadline = System.currentTimeMillis() + timeout * 1000L;
        }

        /**
         * 构建rrt结果
         */
        private synchronized String buildResultJson() {
            // Lists every device ever found, bound or not, as deviceId and moduleType pairs for
            // the opened-window trace.
            List<Object> result = new ArrayList<>();
            for (Map.Entry<String, ModuleDeviceInfoResultDto> entry : foundDevices.entrySet()) {
                if (entry == null) {
                    continue;
                }

                ModuleDeviceInfoResultDto deviceInfo = entry.getValue();

                Map<String, String> map = new HashMap<>();
                map.put("deviceId", deviceInfo.getDeviceId());
                map.put("moduleType", deviceInfo.getModuleType());
                result.add(map);
            }
            String json = JSON.toJSONString(result);
            uSDKLogger.d("rrt result size:" + result.size() + " json:" + json);
            return json;
        }

        /**
         * 获取下一个待绑定设备
         *
         * @return ModuleDeviceInfoResultDto
         * @throws InterruptedException 等待时被中断
         */
        private ModuleDeviceInfoResultDto takeNextDevice() throws InterruptedException {
            // Blocks until doWorking queues a device; an interrupt from stopWorker ends the wait
            // with InterruptedException.
            return pendingQueue.take();
        }

        /**
         * 检查绑定是否完成
         */
        private boolean isBindCompleted() {
            int pending = pendingDevices.size();
            // Complete only when at least one device was found and none is pending, so a module
            // that never reports devices never completes here; completion also calls
            // setRunning(false).
            boolean result = foundDevices.size() != 0 && pending == 0;
            if (result) {
                setRunning(false);
            }
            uSDKLogger.d("isBindCompleted:" + result);
            return result;
        }

        /**
         * 开始绑定worker
         */
        private void startWorker() {
            // One worker per task; later polls reuse it.
            if (worker != null) {
                return;
            }
            worker = new BindWorker(this);
            uSDKAsyncTask.execute(worker);
        }

        /**
         * 停止绑定worker
         */
        private void stopWorker() {
            if (worker != null) {
                // The interrupt ends the worker's blocking take; clearing the field lets
                // stopWorker run twice without harm.
                worker.interrupt();
                worker = null;
            }
        }

        @Override
        public void setCompleted(Object result) {
            // Runs after the base class records the result, so the worker stops on every
            // completion.
            super.setCompleted(result);
            stopWorker();
        }

        @Override
        public void setError(int code, String message) {
            // Code 10001, the COMPLETED status code, counts as a normal finish: it traces 00000,
            // defaults the error to RET_USDK_OK, merges the maps into result, traces the ID lists
            // and completes. Any other code takes the base error path.
            uSDKLogger.d("set error with code[%d] message[%s]", code, message);

            traceOpened((code == 10001)
                    ? "00000"
                    : ("" + code), buildResultJson());

            if (code == 10001) {
                if (result.getError() == null) {
                    result.setError(uSDKError.RET_USDK_OK);
                }
                // collectResults must come before reportResult, which reads the merged lists.
                collectResults();
                reportResult(result);
                setCompleted(result);
            } else {
                super.setError(code, message);
            }
            // On the 10001 path setCompleted has already stopped the worker; this call covers the
            // error path.
            stopWorker();
        }

        /**
         * 进度通知
         */
        private void notifyProgress(int total, int completed) {
            UIPoster.getInstance().post(() -> {
                callback.progressNotify(total, completed);
            });
        }

        /**
         * 合併 已绑定和绑定失败列表
         */
        private synchronized void collectResults() {
            // Appends the bound and failed map values to the result's own lists; it holds the task
            // monitor, as buildResultJson does.
            List<uSDKDevice> successList = result.getSuccessDevices();
            for (Map.Entry<String, uSDKDevice> entry : boundDevices.entrySet()) {
                successList.add(entry.getValue());
            }

            List<DeviceWithError> failedList = result.getFailedDevices();
            for (Map.Entry<String, DeviceWithError> entry : failedDevices.entrySet()) {
                failedList.add(entry.getValue());
            }
        }

        /**
         * 设备绑定成功
         */
        void onDeviceBound(String deviceId, uSDKDevice device) {
            synchronized (result) {
                // Only a device that is still pending is recorded as bound; either way it leaves
                // the failed map, so a device bound after an earlier failure is not reported
                // twice.
                ModuleDeviceInfoResultDto deviceInfo = pendingDevices.remove(deviceId);
                failedDevices.remove(deviceId);
                if (deviceInfo != null) {
                    boundDevices.put(deviceId, device);
                }
            }

            // Reports bound count against the last polled total, e.g. 2 of 5.
            notifyProgress(lastTotal.get(), boundDevices.size());

            if (isBindCompleted()) {
                uSDKLogger.d("Bind Completed with last success, so interrupt and return!");
                interrupt();
            }
        }

        /**
         * 所有待绑定设备绑定失败
         */
        void onAllFailed(RespCommonModel baseModel) {
            // Every still-pending device becomes failed with the same server code and info;
            // pending is then emptied so isBindCompleted can return true.
            for (Map.Entry<String, ModuleDeviceInfoResultDto> item : pendingDevices.entrySet()) {
                uSDKError error = ErrorConst.ERR_USDK_DEVICE_BIND_FAILED.toError();
                uSDKDeviceInfo moduleDeviceInfo = toDeviceInfo(item.getValue());
                DeviceWithError deviceWithError = new DeviceWithError(moduleDeviceInfo,
                        ErrorUtil.http2Error(error, baseModel.getRetCode(), baseModel.getRetInfo()));
                failedDevices.put(moduleDeviceInfo.getDeviceId(), deviceWithError);
            }
            pendingDevices.clear();

            if (isBindCompleted()) {
                uSDKLogger.d("Bind Completed with last error, so interrupt and return!");
                interrupt();
            }
        }

        /**
         * 设备绑定失败
         */
        void onDeviceFailed(String deviceId, ModuleDeviceInfoResultDto dto,
                                    RespCommonModel baseModel) {
            // The per-device error starts from ERR_USDK_DEVICE_BIND_FAILED, and
            // ErrorUtil.http2Error applies the server's retCode and retInfo to it.
            uSDKError error = ErrorConst.ERR_USDK_DEVICE_BIND_FAILED.toError();
            uSDKDeviceInfo moduleDeviceInfo = toDeviceInfo(dto);
            DeviceWithError deviceWithError = new DeviceWithError(moduleDeviceInfo,
                    ErrorUtil.http2Error(error, baseModel.getRetCode(), baseModel.getRetInfo()));
            // The device is removed from pendingDevices here, so it counts as handled and the
            // bind can complete once no device is pending.
            synchronized (result) {
                pendingDevices.remove(deviceId);
                failedDevices.put(deviceId, deviceWithError);
            }

            if (isBindCompleted()) {
                uSDKLogger.d("Bind Completed with last error, so interrupt and return!");
                interrupt();
            }
        }

        private void reportResult(BindResult2 result) {
            // Traces {"success":[...],"failed":[...]} with device IDs, skipping null entries.
            List<uSDKDevice> success = result.getSuccessDevices();
            List<DeviceWithError> failed = result.getFailedDevices();

            List<String> successIds = new ArrayList<>(success.size());
            for (uSDKDevice device : success) {
                if (device == null) {
                    continue;
                }
                successIds.add(device.getDeviceId());
            }

            List<String> failedIds = new ArrayList<>(success.size());
            for (DeviceWithError failedInfo : failed) {
                if (failedInfo == null || failedInfo.getDevice() == null) {
                    continue;
                }
                failedIds.add(failedInfo.getDevice().getDeviceId());
            }

            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("success", successIds);
            resultMap.put("failed", failedIds);

            String json = JSON.toJSONString(resultMap);
            traceDescList(json);
        }

        /**
         * trace
         */
        private void traceOpened(String rrt, String msg) {
            // Records the window-opened step under the session node, with the given result code
            // and message.
            TraceFactory.getSingleInstance().traceCellularDIOpened(traceNode,
                    "queryDevListWindowOpened", moduleId, null, rrt, msg);
        }

        /**
         * trace
         */
        private void traceDescList(String msg) {
            TraceFactory.getSingleInstance().traceCellularDIDescList(traceNode,
                    "descListDetail", moduleId, null, msg);
        }

        /**
         * 查询模组IMEI下待绑定设备
         */
        @Override
        public BindStatusResponse doWorking() {
            // Queries the module's unbound devices on each retry and picks the next status. Code
            // 10002 returns a new status carrying that code; 10003 records an internal error and
            // loops unless binding is already complete. Otherwise a non-empty list refreshes the
            // maps and starts the worker.
            uSDKLogger.d("get unbind list in http request");
            JsonArrayResponse response
                    = HttpHelper.getDeviceInfoByIMEI(moduleId, null);

            int code = response.getCode();
            String message = response.getMessage();
            uSDKLogger.d("get unbind list response in:" + code);

            if (code == 10002) {
                uSDKLogger.d("http response is error, so complete, message is:" + message);
                return BindStatusResponse.createStatus(code, message);
            }

            if (code == 10003) {
                result.setError(createInternalError(code, message));
                if (isBindCompleted()) {
                    uSDKLogger.d("http response is error with exception, but binding is finish so completed, error message is:" + message);
                    return BindStatusResponse.getCompletedResponse();
                }

                uSDKLogger.d("http response is error with exception, so mark error and loop, error message is:" + message);
                return BindStatusResponse.getLooperResponse();
            }

            if (code == 200) {
                // Only code 200 resets the error to OK, which clears an error left by an earlier
                // 10003 poll.
                result.setError(uSDKError.RET_USDK_OK);
            }

            List<ModuleDeviceInfoResultDto> list = (List<ModuleDeviceInfoResultDto>) response.getData();
            if (list != null && list.size() > 0) {
                //记录查找到的设备列表
                recordFoundDevices(list);

                //检查是否发生变化
                int last = this.lastTotal.get();
                int current = foundDevices.size();
                uSDKLogger.d("lastTotal:" + last + " currentTotal:" + current);
                // Refreshes only when the found total changed; foundDevices only grows, so a poll
                // listing the same devices changes nothing. For example, last 2 and now 3: bound
                // devices are removed from the list, new ones are queued, and handled = 3 minus
                // pending is reported.
                if (last != current) {
                    uSDKLogger.d("update unbind cache");
                    synchronized (result) {
                        //删除已绑定的设备
                        removeBoundDevices(list, boundDevices);
                        //添加新绑定设备到待绑定列表
                        addNewDevices(pendingDevices, list, pendingQueue);
                    }
                    this.lastTotal.set(current);
                    int handled = current - pendingDevices.size();
                    uSDKLogger.d("notify total size changed [%d/%d]", handled, current);
                    //通知绑定进度
                    notifyProgress(current, handled);
                } else {
                    uSDKLogger.d("nothing change!");
                }

                // Called on every non-empty poll, but startWorker creates the worker only once.
                startWorker();

                if (isBindCompleted()) {
                    uSDKLogger.d("normal end, but binding is finish so completed");
                    return BindStatusResponse.getCompletedResponse();
                }
                uSDKLogger.d("normal end, so loop");
                return BindStatusResponse.getLooperResponse();
            }

            // An empty or missing list still finishes if every earlier device has already been
            // handled.
            if (isBindCompleted()) {
                uSDKLogger.d("http response is empty, but binding is finish so completed");
                return BindStatusResponse.getCompletedResponse();
            }

            uSDKLogger.d("http response is empty, so loop");
            return BindStatusResponse.getLooperResponse();
        }

        /**
         * 记录当前模组下查找到的所有设备
         */
        private void recordFoundDevices(List<ModuleDeviceInfoResultDto> list) {
            for (ModuleDeviceInfoResultDto module : list) {
                // Keyed by device ID, so repeated polls overwrite entries instead of adding
                // duplicates.
                foundDevices.put(module.getDeviceId(), module);
            }
        }

        /**
         * 转换
         */
        private uSDKDeviceInfo toDeviceInfo(ModuleDeviceInfoResultDto moduleInfo) {
            // Only device ID and type ID go into failure reports.
            return new uSDKDeviceInfo(moduleInfo.getDeviceId(), moduleInfo.getTypeId(), false);
        }
    }

    /**
     * 串行绑定待绑定设备
     */
    public static class BindWorker extends Thread {
        /**
         * Read by BindAccountListener and BindDeviceCallback to report results back to the task.
         */
        final BindTask task;
        private final Context context;
        private final String tokenMd5;

        /**
         * Captures the context and an MD5 of the SDK token once and sets the token on
         * AccountManager, so every bind from this worker uses the token current at creation.
         */
        public BindWorker(BindTask task) {
            this.task = task;
            this.context = SDKRuntime.getInstance().getContext();
            String token = SDKRuntime.getInstance().getToken();
            this.tokenMd5 = Encrypt.md5(token);
            AccountManager.getInstance().setAccessToken(token);
        }

        @Override
        public void run() {
            try {
                // Each pass takes one queued device and sends its bind request; the reply arrives
                // through BindAccountListener. The loop ends when stopWorker interrupts it, either
                // at the isInterrupted check or inside the blocking take.
                while (!this.isInterrupted()) {
                    ModuleDeviceInfoResultDto module = task.takeNextDevice();// 阻塞,直到取出元素
                    String deviceId = module.getDeviceId();
                    uSDKLogger.d("start bind device: %s", deviceId);
                    AccountManager.getInstance().bindDevice(context, deviceId,
                            null, tokenMd5, new BindAccountListener(this, deviceId, module));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status values returned from doWorking: LOOPER (10000) leads to another poll, and COMPLETED
     * (10001) is the code setError treats as a normal finish; createStatus wraps any other code.
     */
    public static class BindStatusResponse extends Response<BindResult2> {

        /**
         * Shared instances, so every looping or completed poll returns the same object.
         */
        public static final BindStatusResponse LOOPER = new BindStatusResponse(10000, "looper");

        public static final BindStatusResponse COMPLETED = new BindStatusResponse(10001, "completed");

        public BindStatusResponse(int code, String message) {
            setError(code, message);
        }

        public static BindStatusResponse getLooperResponse() {
            return LOOPER;
        }

        public static BindStatusResponse getCompletedResponse() {
            return COMPLETED;
        }

        public static BindStatusResponse createStatus(int code, String message) {
            return newStatus(code, message);
        }

        public static BindStatusResponse newStatus(int code, String message) {
            return new BindStatusResponse(code, message);
        }

        @Override
        public BindResult2 parse(String data) {
            // No body is parsed; the status is carried only by the code and message given at
            // construction.
            return null;
        }
    }
    //endregion
}
