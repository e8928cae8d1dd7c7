/*
 * Configures a batch of Bluetooth devices onto Wi-Fi and binds them through the cloud, with at
 * most poolSize configurators running at once. doBind starts the first wrappers from a queue. Each
 * configurator's callbacks report progress, add the device's bind code to bindingIds once binding
 * starts, and call bindNextDevice when they finish, which refills the freed slot. A
 * self-rescheduling message polls the cloud for the codes in bindingIds, and handleBindResult
 * turns each answer into a success or failure for one device. Every device outcome goes through
 * completeWrapperWithDevice, which reports it once and counts it; abortWithError ends the whole
 * batch on cancel, timeout or a fatal error.
 */
package app.qualetix;

import app.bind.BaseDeviceBinder;
import app.device.session.DeviceScanner2;
import app.mesh.callback.ConfigStep;
import app.report.BindTraceReporter;
import ble.config2.DeviceInfoRecord;
import ble.config3.Configurator;
import app.batchdevice.DeviceWrapper;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.sumhttp.bean.dto.ServiceBindResultDto;
import com.galdarix.library.sumhttp.callback.IResponseCallback;
import com.galdarix.library.sumhttp.request.HttpRequestManager;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.base.api.ConfigurableDeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.library.mq.core.UHomeMq;
import com.galdarix.uhome.usdk.scanner.ConfigStatus;
import com.galdarix.uhome.usdk.scanner.ConfigType;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 批量绑定器
 */
public class BatchBleBinder extends BatchBinder<BatchBindInfo, ConfigurableDevice> {
    public static final String TAG = "UHOMEBatchBLEBinder";
    /**
     * Cloud bind result that ends the whole batch; isFatalError and finishIfAllDone also compare
     * its integer value 301 against error codes.
     */
    public static final String BIND_FAILED_CODE = "301";
    /**
     * Cloud bind result that fails only the device it refers to, leaving the rest of the batch
     * running.
     */
    public static final String BIND_CONFLICT_CODE = "2000005";

    public final BindNotifier listener;
    /**
     * Wrappers not yet started; this is null until doBind runs, then bindNextDevice and failQueued
     * drain it.
     */
    public Queue<DeviceWrapper> pendingDevices;
    /**
     * String form of each wrapper's bind code once its device reaches the bind step; these codes
     * are what queryBindResults asks the cloud about, and a code leaves the set when a result or a
     * device error arrives.
     */
    public final Set<String> bindingIds = new CopyOnWriteArraySet<>();
    /**
     * Running configurator per wrapper; onDeviceReady removes its own entry, and completeAll stops
     * and clears whatever remains.
     */
    public final Map<DeviceWrapper, Configurator> configTasks = new ConcurrentHashMap<>();
    /**
     * Count of devices whose outcome has been reported; finishIfAllDone compares it with
     * totalDevices and calcTimeout uses it to size the remaining work.
     */
    public final AtomicInteger finishedCount = new AtomicInteger(0);

    public int totalDevices;
    /**
     * Number of devices configured at once; doBind caps it at totalDevices.
     */
    public int poolSize;
    /**
     * Start time of the most recently started configurator, used only for elapsed times in the
     * callback logs.
     */
    public long startTime = 0L;

    public final static long SHORT_DELAY_MS = 200L;
    public final static long LONG_DELAY_MS = 1000L;

    /**
     * Bind codes the cloud confirmed as bound; while this is empty, isFatalError treats codes 2002
     * and 2003 as fatal for the whole batch.
     */
    public final Set<String> boundIds = new CopyOnWriteArraySet<>();

    public BatchBleBinder(BatchBindInfo info, BindNotifier listener) {
        super(info);
        this.listener = listener;
    }

    @Override
    public void cancelAsync(ICallback<Void> callback) {
        // The abort runs synchronously, so the callback's success is reported only after every
        // device has been failed and cleanup has run.
        uSDKLogger.d("%s: %s!", "cancel", TAG);
        abortWithError("cancel", ErrorConst.ERR_USDK_BIND_DEVICE_IS_CANCELED.toError());
        callback.onSuccess(null);
    }

    @Override
    public void onErrorWithInfo(uSDKError error, BatchBindInfo info) {
        // Reports the same error for every listed device directly to the listener, without
        // counting them or touching wrapper progress.
        List<DeviceWrapper> devices = info.getDevices();
        for (DeviceWrapper device : devices) {
            this.notifyBound(device.getDevice(), null, error);
        }
    }

    @Override
    public void doBind(BatchBindInfo info) {

        List<DeviceWrapper> wps = info.getDevices();
        uSDKLogger.d("%s onBind with List:%d", TAG, wps.size());

        // Example: 5 devices with mode 2 give poolSize 2, so two start now and three wait in the
        // queue; 3 devices with mode 8 give poolSize 3.
        this.totalDevices = wps.size();
        this.poolSize = info.getMode();
        if (this.totalDevices < this.poolSize) {
            this.poolSize = this.totalDevices;
        }
        // The queue is a copy, so polling it leaves info.getDevices intact; the lookup methods
        // keep searching that full list.
        this.pendingDevices = new ConcurrentLinkedDeque<>(wps);
        // 开始连接
        for (int i = 0; i < this.poolSize; i++) {
            DeviceWrapper deviceWrapper = pendingDevices.poll();
            // If a start fails its parameter check, it already pulls the next wrapper through
            // bindNextDevice, so this loop can find the queue empty and return before
            // scheduleCheck is reached.
            if (null == deviceWrapper) {
                return;
            }
            startWrapper(deviceWrapper);
        }
        // 定时器查询
        scheduleCheck(3000L);
    }


    @Override
    public void prepare(BatchBindInfo info) {
        uSDKLogger.d("%s onCreate", TAG);
    }

    @Override
    public uSDKError checkBindInfo(BatchBindInfo info) {
        if (info.getPort() < 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter port : " + info.getPort());
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("port = " + info.getPort());
            error.put("illegal parameter port :" + info.getPort());
            error.put("mainGatewayPort", "" + info.getPort());
            return error;
        }

        String bssid = info.getBSSID();
        // The BSSID is optional, but a non-empty value must be exactly 12 characters long.
        if (!TextUtils.isEmpty(bssid)) {
            if (12 != bssid.length()) {
                uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter bssid : " + bssid);
                uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
                error.setFailureReason("bssid = " + bssid);
                error.put("illegal parameter bssid : " + bssid);
                error.put("bssid", "" + bssid);
                return error;
            }
        }

        String ssid = info.getSsid();
        if (!SDKUtils.isAvailableSSID(ssid)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter ssid : " + ssid);
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("ssid=" + ssid);
            error.put("illegal parameter ssid " + ssid);
            error.put("ssid", ssid);
            return error;
        }
        String password = info.getPassword();
        // A true result from the validator means the password is rejected.
        if (BaseDeviceBinder.validateIllegalPassword(password)) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter password");
            uSDKError error = ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.toError();
            error.setFailureReason("password length=" + password.length());
            error.put("mPassword", "length=" + password.length());
            return error;
        }

        int poolSize = info.getMode();
        // Mode becomes poolSize, and calcTimeout divides by it, so zero or negative values must be
        // rejected here.
        if (poolSize <= 0) {
            uSDKLogger.e("CFG&BD", "BD-INF", "illegal parameter poolSize : " + info.getMode());
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setFailureReason("poolSize=" + poolSize);
            return error;
        }

        // An empty list is rejected so that doBind always has at least one device to start.
        if (info.getDevices() == null || info.getDevices().isEmpty()) {
            uSDKError error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            error.setDescription("ble config devices is null or empty!");
            return error;
        }
        return null;
    }

    @Override
    public void timeout() {
        uSDKLogger.d("%s: %s!", "timeout", TAG);
        // Once binding has ended, for example after an abort, a late timeout does nothing.
        if (!this.isBinding()) {
            return;
        }
        this.abortWithError("timeout", ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError());
    }

    @Override
    public void cleanup() {

        // Clears the per-run id sets and the queue; pendingDevices is null when cleanup comes
        // before doBind.
        if (null != this.bindingIds) {
            this.bindingIds.clear();
        }
        if (null != this.pendingDevices) {
            this.pendingDevices.clear();
        }
        if (null != this.boundIds) {
            this.boundIds.clear();
        }
        uSDKLogger.d("%s onDestroy", TAG);
    }


    public final void scheduleCheck(long delay) {
        // This guard ends the polling loop, because a tick that runs after binding stops schedules
        // nothing further.
        if (!this.isBinding()) {
            return;
        }
        UHomeMq.obtainDelay(delay, message -> {
            // 最多5秒查询。实际操作根据情况调小
            if (bindingIds.size() > 0) {
                queryBindResults();
            }
            scheduleCheck(5000L);
        }).send();
    }

    public final void queryBindResults() {

        // The set is copied so that callbacks changing bindingIds during the request leave the
        // query and its trace report unchanged.
        List<String> tempId = new ArrayList<>(this.bindingIds);
        String stringList = JSONArray.toJSONString(tempId);
        long startMillis = System.currentTimeMillis();

        uSDKLogger.d("%s doQueryBindResponse start <%s>", TAG, stringList);
        HttpRequestManager.getInstance().getBindResultBatch(tempId, "", new IResponseCallback<List<ServiceBindResultDto>>() {
            @Override
            public void onSuccess(List<ServiceBindResultDto> responseBody) {
                uSDKLogger.d("%s doQueryBindResponse onSuccess: %d", TAG, (null == responseBody) ? 0 : responseBody.size());
                // Results are applied before the trace report is sent; the duration covers the
                // whole request.
                handleBindResults(responseBody);

                long duration = System.currentTimeMillis() - startMillis;
                String reportId = BindTraceReporter.toBindResultJson(responseBody);
                BindTraceReporter.reportBindResults(uSDKError.RET_USDK_OK, stringList, reportId, duration);
            }

            @Override
            public void onError(Exception e) {
                // Nothing is retried here; the codes stay in bindingIds, so the next scheduled
                // tick asks for them again.
                uSDKLogger.d("%s doQueryBindResponse error: %s", TAG, e);

                long duration = System.currentTimeMillis() - startMillis;
                BindTraceReporter.reportBindResults(ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError(), stringList, "", duration);
            }
        });
    }

    /**
     * 所有流程, 或者某个特定步骤错误, 就走到这里
     * 需要结束队列中所有, 绑定任务
     * 1.结束所有, 执行中配网任务, 本地保存最终的执行状态
     * 2.结束等待队列中所有设备
     * 3.结束绑定流程的状态
     * 4.结束绑定回调
     *
     * @param stage 方法名, 打印某个阶段内通知
     * @param error 错误码
     */
    public final void abortWithError(@Nullable String stage, @NonNull uSDKError error) {
        // 结束所有, 执行中配网任务, 本地保存最终的执行状态
        this.cancel();

        // 结束等待队列中所有设备
        this.failQueued(stage, error);

        // 删除 ConfigTask
        this.completeAll(stage, error);

        // 此处, 把等待后台绑定成功的通知, 也结束掉
        this.failAllPending(stage, error);

        // 保证完全结束, 所有绑定流程
        this.cleanup();

        // 啥错误都已经发了, 就不发错误了
        this.onError2((uSDKError) null);

        // The flag is cleared only after onError2, because finishBinding delivers the overall OK
        // completion only while binding is still on; afterwards scheduleCheck, bindNextDevice and
        // finishBinding all return early.
        binding = false;
    }

    /**
     * Fails every wrapper still waiting to start; each one is reported and counted through
     * completeWrapper.
     */
    public final void failQueued(@Nullable String callFrom, @NonNull uSDKError error) {
        if (null == this.pendingDevices) {
            return;
        }
        while (!this.pendingDevices.isEmpty()) {
            DeviceWrapper wrapperInner = this.pendingDevices.poll();
            if (null == wrapperInner) {
                continue;
            }
            completeWrapper(callFrom, wrapperInner, error);
        }
    }

    @Override
    public void onResult(ConfigurableDevice device, uSDKError error) {
        // The device argument is ignored; only the overall completion is reported.
        this.finishBinding(error);
    }

    public final void finishBinding(uSDKError error) {
        // 如果绑定已结束的话，则不发回调数据
        if (!isBinding()) {
            uSDKLogger.d("%s setBindCompleted %s", TAG, error);
            return;
        }
        this.notifyCompletion(error);
    }

    public final void notifyCompletion(uSDKError error) {
        this.listener.completionHandler(BindType2.BLE, error);
    }

    @Override
    public void onError2(@Nullable uSDKError error) {
        // Null stands for success, so onError2(null) reports completion as OK.
        this.finishBinding(null == error ? uSDKError.RET_USDK_OK : error);
    }

    /**
     * Example: code 2002 with no confirmed bind aborts the batch, but after one confirmed bind it
     * fails only that device; 301 and both Bluetooth-off errors are fatal in every case.
     */
    public final boolean isFatalError(uSDKError error) {
        if (null == error) {
            return false;
        }
        // 应用API使用错误, 立即结束任务
        if ((error.getCode() == 2002 || error.getCode() == 2003) && this.boundIds.size() == 0) {
            return true;
        }
        // 前端蓝牙状态错误, 配网工作不下去了
        return error.getCode() == Integer.parseInt(BIND_FAILED_CODE) ||
                error.sameAs(ErrorConst.ERR_USDK_BLE_IS_POWER_OFF) ||
                error.sameAs(ErrorConst.ERR_USDK_BLE_NOT_OPEN);
    }

    /**
     * Fails each wrapper whose bind code is still waiting for a cloud result; codes whose wrapper
     * cannot be found are skipped, and wrappers already reported are ignored further down.
     */
    public final void failAllPending(@Nullable String callFrom, @NonNull uSDKError error) {
        if (bindingIds.isEmpty()) {
            return;
        }
        // The copy-on-write set iterates over a snapshot, so removals made during the loop do not
        // disturb it.
        for (String bindCode : bindingIds) {
            DeviceWrapper wrapper = this.findWrapperByTaskId(bindCode);
            if (null == wrapper) {
                continue;
            }
            completeWrapper(callFrom, wrapper, error);
        }
    }

    /**
     * Stops each running configurator before failing its wrapper, then empties the map so later
     * calls find nothing to stop.
     */
    public final void completeAll(@Nullable String callFrom, @NonNull uSDKError error) {
        if (configTasks.isEmpty()) {
            return;
        }
        for (Map.Entry<DeviceWrapper, Configurator> entry : configTasks.entrySet()) {
            DeviceWrapper wrapper = entry.getKey();
            Configurator task = entry.getValue();
            task.stop();

            completeWrapper(callFrom, wrapper, error);
        }
        this.configTasks.clear();
    }

    public final void finishIfAllDone(int errCode) {
        // Runs only once every device has been counted; example: a last outcome of 2002 passes
        // error 2002 to any wrapper still waiting, while an ordinary failure code such as 2000005
        // passes OK instead.
        if (this.finishedCount.get() >= this.totalDevices) {
            // 301、2002、2003 与蓝牙关闭的错误码原样返回, 其余视为成功
            this.failAllPending(null, errCode != 2002 && errCode != 2003 && errCode != 301
                    && errCode != ErrorConst.ERR_USDK_BLE_IS_POWER_OFF.getErrorId()
                    ? uSDKError.RET_USDK_OK : new uSDKError(errCode));
        }
    }

    public final void startWrapper(DeviceWrapper wrapper) {
        if (!this.isBinding()) {
            return;
        }
        // A wrapper without a device is skipped without being reported or counted.
        if (wrapper.getDevice() == null) {
            return;
        }
        this.configureWrapper(wrapper);
    }

    /**
     * Returns the first failing check as an error, or null when the device may be configured.
     */
    public final uSDKError checkDeviceParams(ConfigurableDevice device) {
        if (null == device) {
            uSDKError error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            error.setFailureReason("ConfigurableDevice is null");
            return error;
        }
        String deviceName = device.getName();
        String deviceId = device.getDevId();

        int configType = device.getConfigType();
        int allConfigTypes = device.getAllConfigTypes();
        // 阻止蓝牙未打开
        if (!BluetoothUtils.isBluetoothIsEnable()) {
            uSDKLogger.e("CFG&BD", "BD-INF", "bt adapter is off!");
            uSDKError error = ErrorConst.ERR_USDK_BLE_IS_POWER_OFF.toError();
            error.setFailureReason("bluetooth not Enabled or not support ble");
            return error;
        }
        uSDKLogger.d("%s paramsCheck %s configType %d %d", TAG, deviceId, configType, allConfigTypes);

        // The BLE bit must be set in the device's full set of config types, whatever its current
        // configType.
        if ((ConfigType.BLE.getMask() & allConfigTypes) == 0) {
            uSDKError error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            error.setFailureReason(String.format("ConfigurableDevice %s %s is not BLE device", deviceName, deviceId));
            return error;
        }
        ConfigStatus configStatus = device.getConfigStatus();
        uSDKLogger.d("%s paramsCheck %s configStatus %s", TAG, deviceId, configStatus);

        if (ConfigStatus.CONFIG_ABLE != configStatus) {
            uSDKError error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            error.setFailureReason(String.format("device %s %s can not config", deviceName, deviceId));
            return error;
        }

        // 杜绝非5.0蓝牙设备配网
        int protocolVers = device.getProtocolVers();
        // Only protocol version 5 is accepted, and the same value is passed to the configurator
        // builder.
        if (protocolVers != 5) {
            uSDKLogger.e("BLE bind: illegal parameter protocolVers: " + protocolVers);
            uSDKError error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            error.setFailureReason("illegal parameter protocolVers " + protocolVers);
            error.put("illegal parameter protocolVers " + protocolVers);
            error.put("protoVer", "" + protocolVers);
            return error;
        }
        String bleDevId = device.getBleDevId();
        String deviceTempID = device.getDeviceTempID();
        // The device must also appear in the scanner's current list, since that entry says whether
        // batch binding is supported.
        ConfigurableDeviceInfo info = findDeviceInfo(bleDevId, deviceTempID);
        if (null == info) {
            uSDKLogger.d("%s paramsCheck %s ConfigurableDeviceInfo is null", TAG, deviceId);

            uSDKError error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            error.setFailureReason("ConfigurableDevice is null");
            return error;
        }
        boolean batchBindSupport = info.isBatchBindSupport();
        uSDKLogger.d("%s paramsCheck %s is batch bind support %s", TAG, deviceId, batchBindSupport);

        if (!batchBindSupport) {
            uSDKError error = ErrorConst.ERR_BATCH_BIND_NOT_SUPPORT_ERROR.toError();
            error.setFailureReason("isQualeTixSupport=false");
            return error;
        }
        return null;
    }

    /**
     * The first scanned device whose BLE id or temporary id matches is returned; a match on either
     * id is enough.
     */
    public final ConfigurableDeviceInfo findDeviceInfo(String bleDevId, String deviceTempID) {
        List<UHomeDeviceInfo> devices = DeviceScanner2.getInstance().getDevices();
        if (devices.isEmpty()) {
            return null;
        }
        for (UHomeDeviceInfo uHomeDeviceInfo : devices) {
            ConfigurableDeviceInfo configurableInfo = uHomeDeviceInfo.getConfigurableInfo();
            if (StringUtil.equals(configurableInfo.getBleDevId(), bleDevId) || StringUtil.equals(configurableInfo.getDeviceTmpId(), deviceTempID)) {
                return configurableInfo;
            }
        }
        return null;
    }

    public final void handleBindResults(List<ServiceBindResultDto> results) {
        // A null or empty response changes nothing, so all codes are asked for again on the next
        // poll.
        if (results != null && results.size() > 0) {
            for (ServiceBindResultDto dto : results) {
                handleBindResult(dto);
            }
        }
    }

    public final void handleBindResult(ServiceBindResultDto dto) {
        if (dto == null) {
            return;
        }
        String bindResult = dto.getBindResult();
        String bindCode = dto.getBindCode();
        String deviceId = dto.getDeviceId();
        String deviceTmpId = dto.getDeviceTmpId();
        String typeId = dto.getTypeId();
        uSDKLogger.d("%s bindResult: %s %s", TAG, deviceId, bindResult);
        // 301 结束整个批量绑定
        if (StringUtil.equals(bindResult, BIND_FAILED_CODE)) {
            bindingIds.remove(bindCode);
            uSDKError error = new uSDKError(Integer.parseInt(BIND_FAILED_CODE));
            error.setFailureReason(bindResult);
            completeItemWithDevice("setDeviceBind", !TextUtils.isEmpty(deviceTmpId) ? deviceTmpId : bindCode, null, error);
            abortWithError("cancelInner", error);
            return;
        }
        // 2000005 只结束当前设备
        if (BIND_CONFLICT_CODE.equals(bindResult)) {
            bindingIds.remove(bindCode);
            uSDKError error = new uSDKError(Integer.parseInt(BIND_CONFLICT_CODE));
            error.setFailureReason(bindResult);
            completeItemWithDevice("setDeviceBind", !TextUtils.isEmpty(deviceTmpId) ? deviceTmpId : bindCode, null, error);
            return;
        }
        // Any other non-success result is ignored, and the code stays in bindingIds to be asked
        // for on the next poll.
        if (!"00000".equals(bindResult)) {
            return;
        }
        // A success is matched by temporary id only; if no wrapper matches, the code stays waiting
        // and is asked for again.
        DeviceWrapper wrapper = findWrapperByTempId(deviceTmpId);
        if (wrapper == null) {
            uSDKLogger.w("%s wrapper not found by %s %s", TAG, deviceTmpId, bindResult);
            return;
        }
        // The code leaves the waiting set and is added to boundIds before the device is reported,
        // which changes how isFatalError treats later 2002 or 2003 errors.
        bindingIds.remove(bindCode);
        this.listener.progressNotify(BindProgress.BIND_DEVICE_SUCCESS, wrapper.getDevice());
        boundIds.add(bindCode);
        uSDKDevice device = DeviceRegistry.getInstance().createDevice(deviceId, deviceTmpId, "", typeId);
        completeItemWithDevice("setDeviceBind", !TextUtils.isEmpty(deviceTmpId) ? deviceTmpId : bindCode, device, null);
    }

    public final void setItemBindCompleted(@Nullable String callFrom, String bindCode, uSDKError error) {
        // bindCode may hold either a temporary id or a bind code; completeItemWithDevice tries
        // both.
        this.completeItemWithDevice(callFrom, bindCode, null, error);
    }

    public final void completeItemWithDevice(@Nullable String callFrom, String bindCode, @Nullable uSDKDevice device, uSDKError error) {
        // 先根据 tmpId 查找, 找不到就根据 taskId 找一次
        DeviceWrapper wrapper;
        // The key is tried as a temporary id first and then as the string form of a bind code,
        // because callers pass either.
        if (null != this.findWrapperByTempId(bindCode)) {
            wrapper = this.findWrapperByTempId(bindCode);
        } else {
            wrapper = this.findWrapperByTaskId(bindCode);
        }
        if (null == wrapper) {
            uSDKLogger.d("%s setItemBindCompleted with empty wrapper, so ignored", TAG);
            return;
        }
        this.completeWrapperWithDevice(callFrom, wrapper, device, error);
    }

    public final void completeWrapper(@Nullable String callFrom, DeviceWrapper wrapper, uSDKError error) {
        this.completeWrapperWithDevice(callFrom, wrapper, null, error);
    }

    public final void completeWrapperWithDevice(@Nullable String callFrom, DeviceWrapper wrapper, @Nullable uSDKDevice device, uSDKError error) {
        ConfigurableDevice configurableDevice = wrapper.getDevice();
        String deviceId = configurableDevice.getDevId();
        // 0: 尚未通知结果, 1: 成功, 2: 失败
        if (wrapper.getBoundProgress() != 0) {
            uSDKLogger.d("%s repeat notify %s, so ignored", TAG, deviceId);
            return;
        }
        int errCode = 0;
        if (null != error) {
            this.finishedCount.incrementAndGet();
            wrapper.setBoundProgress(2);
            uSDKLogger.d("%s setBoundProgress error %s %s %s", TAG, callFrom, deviceId, error);
            // An error stored earlier by the configurator's onError supplies the reason code for
            // this failure.
            if (null != wrapper.getError()) {
                error.setReasonCode(wrapper.getError().getCode());
            }
            this.notifyBound(configurableDevice, device, error);

        } else {
            this.finishedCount.incrementAndGet();
            wrapper.setBoundProgress(1);
            uSDKLogger.d("%s setBoundProgress success %s", TAG, deviceId);
            this.notifyBound(configurableDevice, device, uSDKError.RET_USDK_OK);
        }
        // Success passes 0, which finishIfAllDone treats like any non-special code.
        finishIfAllDone(null != error ? error.getCode() : errCode);
    }

    public final void notifyBound(ConfigurableDevice device, @Nullable uSDKDevice localDevice, uSDKError error) {
        String deviceId = null == device ? "nullDeviceId" : device.getDevId();
        // A missing listener or device drops the notification and only logs it.
        if (null == this.listener || null == device) {
            uSDKLogger.d("%s empty callback, so ignored boundNotify %s %s", TAG, deviceId, error);
            return;
        }

        uSDKLogger.d("%s boundNotify %s %s", TAG, deviceId, error);
        this.listener.boundNotify(device, localDevice, this.mapBindError(device, error));
    }

    /**
     * Only the bind timeout is rewritten; other errors pass through, and null error or device
     * gives null.
     */
    public final uSDKError mapBindError(ConfigurableDevice device, uSDKError error) {
        if (null == error || null == device) {
            return null;
        }
        uSDKDevice localDevice = DeviceRegistry.getInstance().createDevice(device.getDevId(), device.getDeviceTempID(), device.getWifiMac());
        if (error.sameAs(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT)) {
            uSDKError error1;
            // A device reachable on the local network gets the retry-bind timeout error; otherwise
            // it gets the not-local timeout error, and the reason code is kept in both cases.
            if (localDevice != null && localDevice.isNetTypeContain(uSDKDeviceNetTypeConst.NET_LOCAL)) {
                error1 = ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
                error1.setReasonCode(error.getReasonCode());
            } else {
                error1 = ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT.toError();
                error1.setReasonCode(error.getReasonCode());
            }
            error = error1;
        }
        return error;
    }


    public final void notifyProgressToListener(BindProgress step, ConfigurableDevice device) {
        // A null step, which convertStage returns for unmapped steps, is dropped with a warning.
        if (null == this.listener || null == step) {
            uSDKLogger.w("%s empty callback, so ignored progressNotify %s %s", TAG, device.getDevId(), step);
            return;
        }
        this.listener.progressNotify(step, device);
    }

    public final BindProgress convertStage(ConfigStep step) {
        // Only the connect, config and bind steps have a progress value; others map to null and
        // are not reported.
        switch (step) {
            case BEGIN_CONNECT:
                return BindProgress.CONNECT_DEVICE;
            case BEGIN_CONFIG:
                return BindProgress.SEND_CONFIG_INFO;
            case BEGIN_BIND:
                return BindProgress.BIND_DEVICE;
            default:
                return null;
        }
    }

    public final DeviceWrapper findWrapperByTaskId(String taskId) {
        BatchBindInfo batchBindInfo = this.getInfo();
        List<DeviceWrapper> devices = batchBindInfo.getDevices();
        for (DeviceWrapper wrapper : devices) {
            // The numeric bind code is compared as a string, matching how it is stored in
            // bindingIds; the full device list is searched, not just the queue.
            if (StringUtil.equals("" + wrapper.getBindCode(), taskId)) {
                return wrapper;
            }
        }
        return null;
    }

    public final DeviceWrapper findWrapperByTempId(String tmpId) {
        // An empty id returns null at once, so completeItemWithDevice then falls back to a bind
        // code lookup.
        if (TextUtils.isEmpty(tmpId)) {
            return null;
        }
        DeviceWrapper foundWrapper = null;
        BatchBindInfo batchBindInfo = this.getInfo();
        List<DeviceWrapper> devices = batchBindInfo.getDevices();
        for (DeviceWrapper wrapper : devices) {
            String tempId = wrapper.getTempId();
            if (Objects.equals(tmpId, tempId)) {
                foundWrapper = wrapper;
                break;
            }
        }
        return foundWrapper;
    }


    public final void configureWrapper(DeviceWrapper wrapper) {
        BatchBindInfo batchBindInfo = this.getInfo();
        String ssid = batchBindInfo.getSsid();
        String password = batchBindInfo.getPassword();

        ConfigurableDevice device = wrapper.getDevice();
        // 先校验, wrapper 中相关参数是否已经设置完毕
        uSDKError error = checkDeviceParams(device);
        // On a failed check the device is reported as failed, and the next queued device is
        // started so its pool slot is not lost.
        if (null != error) {
            // 设备状态按通路 发送日志
            BindTraceReporter.reportConfigNetInfo(error, ssid, password, wrapper);
            this.setItemBindCompleted("paramsCheck", device.getDeviceTempID(), error);
            bindNextDevice();
            return;
        }
        // 设备状态按通路 发送日志
        BindTraceReporter.reportConfigNetInfo(uSDKError.RET_USDK_OK, ssid, password, wrapper);

        String deviceTempID = device.getDeviceTempID();
        int protocolVers = device.getProtocolVers();

        // The wrapper's bind code serves both as the configurator's task id and, in string form,
        // as its key in bindingIds.
        long taskId = wrapper.getBindCode();
        String bindCode = "" + taskId;
        Configurator executor = Configurator.newBuilder(protocolVers, deviceTempID, device.getDevId(), device.getBleDevId())
                .withNetwork(ssid, batchBindInfo.getBSSID(), password)
                .withDomain(batchBindInfo.getToken(), batchBindInfo.getPort(), batchBindInfo.getDeviceMac())
                .withTime(taskId, 1)
                .withTimeout(batchBindInfo.getTimeoutPer())
                .withLong(System.currentTimeMillis())
                .withFlag(protocolVers)
                .withRetry()
                .withEnabled(true)
                .withCallback(new Configurator.ConfigCallback() {
                    @Override
                    public void onDeviceInfo(ConfigStep step, String tmpId) {
                        uSDKLogger.d("%s BleBatchConfig onProgress %s %s take time %d", TAG, tmpId, step, System.currentTimeMillis() - startTime);

                        BindProgress bindStep = convertStage(step);
                        notifyProgressToListener(bindStep, device);
                        // The code starts waiting as soon as the bind step begins, so cloud
                        // polling can pick it up before the configurator finishes.
                        if (bindStep == BindProgress.BIND_DEVICE) {
                            bindingIds.add(bindCode);
                        }
                    }

                    @Override
                    public void onBindInfo(DeviceInfoRecord deviceInfoRecord) {
                        uSDKLogger.d("%s BleBatchConfig onSuccess: %s, take time %d", TAG, deviceInfoRecord.getUuid(), System.currentTimeMillis() - startTime);
                        wrapper.setError(null);
                        // An already reported wrapper is not polled again; re-adding a code
                        // already set at the bind step has no effect.
                        if (wrapper.getBoundProgress() == 0) {
                            // 需要等待云端结果
                            bindingIds.add(bindCode);
                            // 后台通知绑定成功时, 再发送成功通知
                        }
                    }

                    @Override
                    public void onDeviceError(String tmpId, uSDKError error) {
                        // 结束整个队列
                        bindingIds.remove(bindCode);
                        setItemBindCompleted("ConfigListener", deviceTempID, error);
                        if (isFatalError(error)) {
                            abortWithError("cancelInner", error);
                        }
                        uSDKLogger.d("%s BleBatchConfig onFailure %s %s", TAG, tmpId, error);
                    }

                    @Override
                    public void onDeviceReady(String taskId) {
                        // The configurator drops out of the map so completeAll will not stop it,
                        // and the slot is refilled; after success the queue advances only through
                        // this callback.
                        configTasks.remove(wrapper);
                        uSDKLogger.d("%s BleBatchConfig onCompleted: %s, take time %d", TAG, taskId, System.currentTimeMillis() - startTime);

                        bindNextDevice();
                    }

                    @Override
                    public void onError(uSDKError error) {
                        uSDKLogger.d("updateTimeout error<%s>", error);
                        // The stored error later becomes the reason code if this device fails, and
                        // the whole bind timeout is recalculated from the work left.
                        wrapper.setError(error);
                        int timeoutInSeconds = calcTimeout();
                        updateTimeout(timeoutInSeconds);
                    }
                }).build();
        // The configurator is stored before it starts, so an abort during a callback can still
        // find and stop it.
        configTasks.put(wrapper, executor);

        executor.start();

        startTime = System.currentTimeMillis();
    }


    /**
     * 没绑定一个设备, 相当于少一个设备需要绑定
     * 每绑定完成一个设备, 需要从等待队列中剔除
     * 开启一个新设备的绑定
     */
    public final void bindNextDevice() {

        if (!this.isBinding()) {
            uSDKLogger.d("%s next with no running", TAG);
            return;
        }

        // An empty queue ends the chain here, so the number of running devices shrinks as the last
        // ones finish.
        int needConfigCount = this.pendingDevices.size();
        if (needConfigCount <= 0) {
            uSDKLogger.d("%s next with nothing need config %d", TAG, needConfigCount);
            return;
        }
        DeviceWrapper deviceWrapper = pendingDevices.poll();
        if (null != deviceWrapper) {
            startWrapper(deviceWrapper);
        }
    }

    /**
     * 此方法重新计算 timeout
     *
     * @return 需要更新的timeout时长
     */
    public final int calcTimeout() {
        // Example: 10 devices with 3 finished and poolSize 3 leave 7, giving (7+2)/3 = 3 rounds
        // and 60 + 30*3 = 150 seconds; with nothing left it gives 60.
        int t = this.finishedCount.get();
        int b = this.totalDevices - t;
        // 根据批量绑定的个数(mode)进行 batch分组
        int mode = this.poolSize;
        int batch = (b + mode - 1) / mode;
        return 60 + 30 * batch;
    }
}
