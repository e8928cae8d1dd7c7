/*
 * Runs one batch bind. start checks the environment and the request, drops devices without batch
 * support, and fetches bind codes for the rest from the cloud, retrying on HTTP failure. It then
 * splits the devices by config type mask between a BLE sub-binder and a Zigbee sub-binder. Both
 * sub-binders report back through one shared ProxyBinder notifier, and this class forwards
 * per-device progress, results and the final completion to the caller's callback and to trace
 * reporting. The running flag gates the whole run: start sets it once, and completion,
 * cancellation or a bind-code failure clears it.
 */
package app.qualetix;

import android.util.Pair;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.sumhttp.bean.dto.ServiceBindCodeResultDto;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.uhome.trace.api.TraceBatchBindHelper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.exception.ApiException;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.bind.BatchConfigBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.DeviceListBindInfo;
import com.galdarix.uhome.usdk.bind.IBatchConfigBindDevicesCallback;
import com.galdarix.uhome.usdk.library.mq.core.Message;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import app.batchdevice.DeviceWrapper;
import app.notify.DeviceSearchNotifier;
import app.report.BindTraceReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 批量配置代理控制器
 * 按配置类型将设备分发给BLE、Zigbee批量绑定任务
 */
public class BatchBindProxyBinder implements BindTask, BatchBindCallback {
    public static final String TAG = "UHOMEBatchBindProxyBinder";
    /**
     * 最大重试次数
     */
    public static final int MAX_RETRY_COUNT = 2;
    /**
     * 待绑定设备（含临时ID与绑定码）
     */
    public final List<DeviceWrapper> deviceEntries = new ArrayList<>();
    /**
     * 配置跟踪（只允许开始一次，只允许结束一次）
     */
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * 回调
     */
    public final IBatchConfigBindDevicesCallback callback;
    /**
     * 代理通知器
     */
    public final ProxyBinder notifier;
    /**
     * 批量配置描述信息
     */
    public BatchConfigBindInfo bindInfo;
    /**
     * 批量埋点
     */
    public final TraceBatchBindHelper traceReporter;
    /**
     * 多场景混合配网（BLE、Zigbee）
     */
    public BindTask bleBinder, zigbeeBinder;
    /**
     * 重试次数
     */
    public int retryCount = 0;
    /**
     * 整体绑定截止时间（毫秒时间戳）
     */
    public long deadline;
    /**
     * 开始时间
     */
    public long startTime;

    /**
     * info must be non-null, because the trace helper is built from its CS node right away.
     */
    public BatchBindProxyBinder(BatchConfigBindInfo info, IBatchConfigBindDevicesCallback callback) {
        this.bindInfo = info;
        this.callback = callback;
        this.notifier = new ProxyBinder(this);
        this.traceReporter = new TraceBatchBindHelper(info.getAppCsNode());
    }

    @Override
    public void start() {
        // Tracing starts before validation, so a rejected request still produces a start and a
        // cancel trace pair.
        traceStart();

        uSDKError error = checkParams();
        // running is still false here, so completeWith would return early; the completion is sent
        // directly for this reason.
        if (uSDKError.RET_USDK_OK != error) {
            notifyAllBound(error);
            callback.completionHandler(error);
            uSDKLogger.d("%s setCompletion from %s %s", TAG, "checkParam", error);
            traceCancel(error);
            return;
        }

        // Only the first successful start sets the deadline and prepares devices; a second call
        // while running does nothing after its checks pass.
        if (running.compareAndSet(false, true)) {
            deadline = System.currentTimeMillis() + bindInfo.getTimeout() * 1000L;
            prepareDevices();
        }
    }

    @Override
    public void progressNotify(BindProgress progress, ConfigurableDevice dev) {
        this.callback.progressNotify(progress, dev);
        BindTraceReporter.reportBindProgress(dev.getDevId(),dev.getUplusId(),progress.ordinal());
    }

    @Override
    public void boundNotify(ConfigurableDevice dev, uSDKDevice device, uSDKError error) {
        // A failed result first emits a failure progress event, so callers see progress before the
        // bound result for the same device.
        notifyProgressFailure(error, dev);
        this.callback.boundNotify(dev, device, error);
        onDeviceBound(dev.getDevId(), error);

        BindTraceReporter.reportBound(error, dev.getDevId());
    }

    @Override
    public boolean isBinding() {
        return running.get();
    }

    @Override
    public void completionHandler(uSDKError error) {
        completeWith(error, "completionHandler");
    }

    @Override
    public void cancelAsync(ICallback<Void> listener) {
        cancelBinding(listener);
    }

    @Override
    public long remainingSeconds() {
        // Integer division truncates: 90,500 ms left gives 90 seconds. The value goes negative
        // once the deadline has passed.
        return (deadline - System.currentTimeMillis()) / 1000L;
    }

    public final void prepareDevices() {
        List<ConfigurableDevice> out = new ArrayList<>();
        for (ConfigurableDevice dev : bindInfo.getDevices()) {
            if (dev.batchBindSupport()) {
                out.add(dev);
            } else {
                uSDKError err = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
                // Unsupported devices go through this class's boundNotify, so they also get a
                // failure progress event and trace reporting.
                boundNotify(dev, null, err);
            }
        }

        if (out.isEmpty()) {
            uSDKError err = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            notifyAllBound(err);
            completeWith(err, "checkParam");
        } else {
            // Only the supported devices stay in bindInfo from here on, so the bind codes are
            // requested for these devices alone.
            bindInfo = bindInfo.rebuild().devices(out).build();
            requestBindCodes(collectTempIds());
        }
    }

    public final uSDKError checkParams() {
        // Checks run in a fixed order and return the first failure: Bluetooth, SDK state, token,
        // device list, device count, then per-device timeout. For example, timeoutPer 29 or 61 is
        // rejected and 30 through 60 pass.
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKError err = ErrorConst.ERR_USDK_BLE_NOT_OPEN.toError();
            err.setFailureReason("bluetooth not Enabled or not support ble");
            return err;
        }

        if (uSDKState.STATE_STARTED != uSDKManager.getSingleInstance().getSDKState()) {
            uSDKError err = ErrorConst.ERR_USDK_UNSTARTED.toError();
            err.setDescription("SDK not start!");
            return err;
        }

        if (StringUtil.isNullOrBlank(SDKRuntime.getInstance().getToken())) {
            return ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError();
        }

        List<ConfigurableDevice> devices = bindInfo.getDevices();
        if (devices == null || devices.isEmpty()) {
            uSDKError err = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            err.setDescription("device is null or empty!");
            return err;
        }

        if (devices.size() > 30) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setDescription("devices count exceed max value");
            return err;
        }

        int timePer = bindInfo.getTimeoutPer();
        if (timePer < 30 || timePer > 60) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setDescription("timePer value illegal!");
            return err;
        }

        return uSDKError.RET_USDK_OK;
    }

    public final void resetRunning() {
        // compareAndSet makes a repeated reset a harmless no-op.
        running.compareAndSet(true, false);
    }

    public final String[] collectTempIds() {
        // The returned array lines up index by index with bindInfo's devices, and each call
        // appends fresh wrappers to deviceEntries.
        int size = bindInfo.getDevices().size();
        String[] tempIds = new String[size];
        for (int i = 0; i < size; ++i) {
            ConfigurableDevice dev = bindInfo.getDevices().get(i);
            deviceEntries.add(new DeviceWrapper(dev));
            tempIds[i] = dev.getDeviceTempID();
        }
        return tempIds;
    }

    public final void requestBindCodes(final String[] devIds) {
        // The start time lets the trace report how long the bind-code request took, including when
        // the request fails.
        final long start = System.currentTimeMillis();
        uSDKLogger.d("%s getBindCodeBatch start", TAG);
        //获取绑定码-->runBindTasks
        HttpRequestManager.getInstance().getBindCodeBatch(devIds, null,
                new IResponseCallback<List<ServiceBindCodeResultDto>>() {
                    @Override
                    public void onSuccess(List<ServiceBindCodeResultDto> result) {
                        onBindCodesReceived(result, devIds, start);
                    }

                    @Override
                    public void onError(Exception e) {
                        handleBindCodeError(e, devIds, start);
                    }
                }
        );
    }

    public final void onBindCodesReceived(List<ServiceBindCodeResultDto> serviceResult, final String[] devIds, final long start) {
        // An empty or null reply fails the whole batch, because no device could be bound without a
        // code.
        if (serviceResult == null || serviceResult.isEmpty()) {
            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
            error.setDescription("Batch bindCode empty!");

            BindTraceReporter.reportBindCodes(error, devIds, null, System.currentTimeMillis() - start);

            notifyAllBound(error);
            completeWith(error, "onSuccess");
            resetRunning();
            return;
        }

        StringBuilder sb = new StringBuilder();
        // Replies are matched to entries by temporary ID. An entry with no matching reply keeps
        // whatever bind code it had, and a reply with no matching entry is ignored.
        for (ServiceBindCodeResultDto result : serviceResult) {
            for (DeviceWrapper entry : deviceEntries) {
                if (StringUtil.equals(entry.getTempId(), result.getDeviceTmpId())) {
                    entry.setBindCode(result.getBindCode());
                    ConfigurableDevice device = entry.getDevice();
                    sb.append("[").append(device.getName()).append(" ").append(device.getDevId())
                            .append(" ").append(entry.getBindCode()).append("] ");
                }
            }
        }

        BindTraceReporter.reportBindCodes(uSDKError.RET_USDK_OK, devIds, serviceResult, System.currentTimeMillis() - start);

        uSDKLogger.d("%s prepare devices = size:%d data:%s", TAG, serviceResult.size(), sb);

        // The bind tasks are started from a UHomeMq message handler rather than inside the HTTP
        // success callback.
        UHomeMq.obtain(new UHomeMq.UHomeISubscriber() {
            @Override
            public void recv(Message msg) {
                // 添加绑定任务到线程中执行(runBindTasks)
                runBindTasks();
            }
        })
                .send();
    }

    public final void runBindTasks() {
        // The copy is consumed step by step: the BLE step removes the BLE devices, the Zigbee step
        // removes the Zigbee devices, and whatever remains is failed as unsupported.
        List<DeviceWrapper> devices = new ArrayList<>(deviceEntries);
        // 获取剩余时间（秒）
        int timeout = (int) remainingSeconds();
        uSDKLogger.d("%s: batch bind total timeout %d", TAG, timeout);

        startBleBind(timeout, devices);
        // Order matters: a device whose type mask has both the BLE bit and the Zigbee bit is
        // already taken by the BLE step, so it goes to BLE only.
        startZigbeeBind(timeout, devices);

        // This must run after both filters, so that only devices matching neither mask are failed.
        failNonBleDevices(devices);
    }

    public final void startBleBind(int timeout, List<DeviceWrapper> devices) {
        List<DeviceWrapper> out = filterByType(devices, ConfigType.BLE);
        if (out.isEmpty()) {
            uSDKLogger.i("%s: batch bind ble devices is empty!", TAG);
            // With no BLE and no Zigbee device the whole batch completes with a not-supported
            // error; otherwise the Zigbee step below reports the result.
            if (filterByType(new ArrayList<>(devices), ConfigType.BATCH_ZIGBEE).isEmpty()) {
                uSDKError error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
                notifyAllBound(error);
                completeWith(error, "checkParam");
            }
        } else {
            notifier.register(BindType2.BLE);
            // The casts are needed because the inherited builder methods return the base builder
            // type.
            BatchBindInfo batchBleInfo = ((BatchBindInfo.Builder2) ((BatchBindInfo.Builder2) new BatchBindInfo.Builder2()
                    .setNetwork(bindInfo.getSsid(), bindInfo.getBssid(), bindInfo.getPassword())
                    .setMode(bindInfo.getBlePoolSize())
                    .setDevices(out)
                    .timeout(timeout))
                    .csNode(bindInfo.getAppCsNode()))
                    .setTimeoutPer(bindInfo.getTimeoutPer())
                    .setDeviceMac(SDKRuntime.getInstance().getCountry())
                    .setTokenAndPort(SDKRuntime.getInstance().getUplugDomain(), SDKRuntime.getInstance().getUGwPort())
                    .build();
            // The info is rebuilt to swap the remaining-time budget for an estimate based on the
            // number of batches.
            startBleBinder(((BatchBindInfo.Builder2) batchBleInfo.rebuild()
                    .timeout(computeTimeout(batchBleInfo))).build());
        }
    }

    public final int computeTimeout(BatchBindInfo info) {
        int deviceSize = info.getDevices().size();
        int mode = info.getMode();
        // The pool size is the smaller of the device count and the BLE mode. With 7 devices and
        // mode 3 the pool is 3, giving ceil(7/3) = 3 batches and 3*30+60 = 150 seconds.
        int poolSize = deviceSize >= mode ? mode : deviceSize;

        // This restarts the overall deadline from now, so remainingSeconds counts from when BLE
        // binding begins.
        deadline = System.currentTimeMillis() + bindInfo.getTimeout() * 1000L;

        int batchNum = (deviceSize + poolSize - 1) / poolSize;
        return batchNum * 30 + 60;
    }

    /**
     * 估算超时：取 设备数*10/批大小 与 单设备超时*5 中的较大值
     */
    public final int computeDeadline(int devicesSize, int batchSize, int timePerSec) {
        // Integer division: 30 devices, batch 4 and 40 s per device give max(300/4=75, 200) = 200.
        int count = (devicesSize * 10 / batchSize);
        return Math.max(count, timePerSec * 5);
    }

    public final void startZigbeeBind(int timeout, List<DeviceWrapper> devices) {
        List<DeviceWrapper> out = filterByType(devices, ConfigType.BATCH_ZIGBEE);
        if (out.isEmpty()) {
            uSDKLogger.i("%s: batch bind zigbee devices is empty!", TAG);
        } else {
            // Registering the type with the notifier before the sub-binder starts lets it follow
            // which bind types are in progress.
            notifier.register(BindType2.Zigbee);
            DeviceListBindInfo zigbeeInfo = ((DeviceListBindInfo.Builder2) ((DeviceListBindInfo.Builder2) new DeviceListBindInfo.Builder2()
                    .setDevices(out)
                    .csNode(bindInfo.getAppCsNode()))
                    .timeout(timeout)).build();
            startZigbeeBinder(zigbeeInfo);
        }
    }

    public final void failNonBleDevices(List<DeviceWrapper> devices) {
        if (devices.isEmpty()) {
            return;
        }

        // Each device left over here gets an invalid-parameter result that carries its raw config
        // type code.
        for (DeviceWrapper device : devices) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            err.setFailureReason("ConfigurableDevice is not BLE device!");

            err.put("ConfigurableDevice is not BLE device!");
            err.put("mConfigTypeCode", "" + device.getDevice().getConfigType());

            boundNotify(device.getDevice(), null, err);
        }
    }

    //根据配置类型掩码筛选设备，并从原列表中移除
    public final List<DeviceWrapper> filterByType(List<DeviceWrapper> target, ConfigType bit) {
        List<DeviceWrapper> out = new ArrayList<>();
        Iterator<DeviceWrapper> iterator = target.iterator();
        while (iterator.hasNext()) {
            DeviceWrapper entry = iterator.next();
            // A device matches when its config type shares any bit with the mask. The iterator's
            // remove also removes the match from the caller's list.
            if ((bit.getMask() & entry.getDevice().getConfigType()) != 0) {
                out.add(entry);
                iterator.remove();
            }
        }
        return out;
    }

    public final void startBleBinder(BatchBindInfo info) {
        BindTask task = new BatchBleBinder(info, notifier);
        task.start();
        // The field is assigned only after start returns, so a cancel issued during start does not
        // see this task.
        bleBinder = task;
    }

    public final void startZigbeeBinder(DeviceListBindInfo info) {
        BindTask task = new ZigbeeBatchBinder(info, notifier);
        task.start();
        zigbeeBinder = task;
    }

    public void cancelBinding(ICallback<Void> listener) {
        // The counting wrapper collects the results of the sub-task cancels, with the expected
        // count set to the number of sub-binders that exist (one or two).
        CountingCallback callback = new CountingCallback(listener);
        if (bleBinder == null || zigbeeBinder == null) {
            if (zigbeeBinder != null) {
                callback.setExpected(1);
                zigbeeBinder.cancelAsync(callback);
            } else if (bleBinder != null) {
                callback.setExpected(1);
                bleBinder.cancelAsync(callback);
            } else if (listener != null) {
                // 无子任务 -> 回调成功
                listener.onSuccess(null);
            }
        } else {
            callback.setExpected(2);
            bleBinder.cancelAsync(callback);
            zigbeeBinder.cancelAsync(callback);
        }
        // The flag is cleared right away without waiting for the sub-task cancels, so isBinding
        // turns false before they report back.
        resetRunning();
        if (listener != null) {
            // Passing null makes the cancel trace report the OK code.
            traceCancel((uSDKError) null);
        }
    }

    public final void notifyProgressFailure(uSDKError error, ConfigurableDevice dev) {
        // A null error or an OK code emits no progress event.
        if (error != null && error.getCode() != ErrorConst.RET_USDK_OK.getErrorId()) {
            progressNotify(BindProgress.BIND_DEVICE_FAILURE, dev);
        }
    }

    public final void onDeviceBound(String devId, uSDKError error) {
        if (uSDKError.RET_USDK_OK.sameAs(error)) {
            // Only a successful result is forwarded to the search notifier.
            DeviceSearchNotifier.getInstance().notifyBindResult(devId, 7);
        }
    }

    public void notifyAllBound(uSDKError error) {
        // This calls the caller's callback directly, so these results produce no failure progress
        // event and no per-device trace.
        for (ConfigurableDevice dev : bindInfo.getDevices()) {
            callback.boundNotify(dev, null, error);
        }
    }

    public final void completeWith(uSDKError error, String name) {
        uSDKLogger.d("%s setCompletion from %s %s", TAG, name, error);
        // Later completions after the first, or after a cancel, are only logged.
        if (!isBinding()) {
            return;
        }

        if (callback != null) {
            callback.completionHandler(error);
        }
        resetRunning();

        traceCancel(error);
    }

    public final void traceBindCodeRequest(String[] devTmpIds) {
        traceReporter.traceGetBindCodesCS(devTmpIds);
    }

    public final void traceBindCodes(final int statusCode, final List<ServiceBindCodeResultDto> resultDtos) {
        List<Pair<String, Long>> bindCodes = new ArrayList<>();
        // A null or empty reply gives an empty pair list rather than skipping the trace.
        if (resultDtos != null && resultDtos.size() > 0) {
            for (ServiceBindCodeResultDto dto : resultDtos) {
                bindCodes.add(Pair.create(dto.getDeviceTmpId(), dto.getBindCode()));
            }
        }

        traceReporter.traceGetBindCodesCR(statusCode, bindCodes);
    }

    public void traceStart() {
        startTime = System.currentTimeMillis();

        // Called before prepareDevices, so the reported device IDs cover every requested device,
        // including the unsupported ones.
        traceReporter.traceBatchBindSR(
                bindInfo.getTraceId(),
                getDevIds(),
                bindInfo.getSsid(),
                bindInfo.getBssid(),
                bindInfo.getPassword(),
                bindInfo.getTimeoutPer(),
                bindInfo.getBlePoolSize()
        );
    }

    public void traceCancel(uSDKError error) {
        //当主动调用cancel时，说明是正常保护，所以返回OK状态
        traceReporter.traceBatchBindCancelSS(error == null ? ErrorConst.RET_USDK_OK.getErrorId() : error.getCode(), System.currentTimeMillis() - startTime);
    }

    public final void handleBindCodeError(Exception e, String[] devIds, long start) {
        uSDKError error;
        String desc;
        // The check is for the exact class, so a subclass of ApiException takes the retry path. An
        // ApiException keeps its own error and is never retried.
        if (e.getClass() == ApiException.class) {
            error = ((ApiException) e).getError();
            desc = "error with ApiException";
        } else {
            retryCount += 1;
            // With MAX_RETRY_COUNT 2, the request is sent at most three times: the original plus
            // two retries, each 1000 ms after a failure.
            if (retryCount <= MAX_RETRY_COUNT) {
                uSDKLogger.d("%s getBindCodeBatch handleBindCodeError<%s> count<%d>",
                        TAG, e.getMessage(), retryCount);
                UHomeMq.obtainDelay(1000, new UHomeMq.UHomeISubscriber() {
                    @Override
                    public void recv(Message msg) {
                        requestBindCodes(devIds);
                    }
                }).send();

                // The retry reuses the same temporary IDs, so deviceEntries is not rebuilt.
                return;
            }

            error = ErrorConst.ERR_USDK_NETWORK_EXCEPTION.toError();
            error.setFailureReason(e.getMessage());
            desc = "error with Http";
        }

        BindTraceReporter.reportBindCodes(error, devIds, null, System.currentTimeMillis() - start);
        notifyAllBound(error);
        completeWith(error, desc);
        resetRunning();
    }

    /**
     * The IDs follow bindInfo's current device list, which changes once prepareDevices has run.
     */
    public final String[] getDevIds() {
        int size = bindInfo.getDevices().size();
        String[] devIds = new String[size];
        for (int i = 0; i < size; ++i) {
            devIds[i] = bindInfo.getDevices().get(i).getDevId();
        }
        return devIds;
    }
}
