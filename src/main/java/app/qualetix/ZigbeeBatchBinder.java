/*
 * Batch-binds the Zigbee devices held in a DeviceListBindInfo by posting one EventBus event that
 * carries a SlaveBindDTO for each device, then reacting to the per-device result events that come
 * back. Progress values 0 and 1 are only forwarded to the BindNotifier. A terminal result either
 * fails the device at once or waits through DeviceFinder for the SDK device. Each wrapper ends in
 * bind state 1 (success) or 2 (failure), and the shared finishedCounter is bumped; completion is
 * reported when the count equals the device count. cancelAsync posts a stop request, and
 * handleStopResult answers stopCallback and unregisters the binder.
 */
package app.qualetix;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.JSONObject;
import app.batchdevice.DeviceWrapper;
import app.report.BindTraceReporter;
import app.report.DeviceFinder;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.annotation.Subscribe;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.RequestHandler;
import com.galdarix.uhome.usdk.base.json.dto.SlaveBindDTO;
import com.galdarix.uhome.usdk.base.thread.EventBus;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.DeviceListBindInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Zigbee设备批量绑定
 */
public class ZigbeeBatchBinder implements BindTask {

    /**
     * Prefixes the two warnings logged directly in handleSlaveBindResult; logDebug and logWarn add
     * their own literal prefix instead.
     */
    public static final String TAG = "UHomeZigbeeBatchBinder";

    /**
     * 记录完成绑定的设备个数
     */
    public final AtomicInteger finishedCounter = new AtomicInteger(0);

    /**
     * Event code that carries the list of SlaveBindDTOs out on the EventBus; the two codes below
     * are the only ones onEventMessage reacts to.
     */
    public static final int WHAT_SEND_BIND = 0x2004;

    public static final int WHAT_BIND_RESULT = 0x2005;

    public static final int WHAT_STOP_RESULT = 0x2006;

    /**
     * Set by cancelAsync and answered when handleStopResult runs; while it is null, stop results
     * are received but not passed anywhere.
     */
    public ICallback<Void> stopCallback;

    /**
     * Shared device list that the bind requests, the bindCode lookups, the completion count and
     * the cancel request all read.
     */
    public final DeviceListBindInfo bindSession;

    public final BindNotifier notifier;


    // 构造注入
    public ZigbeeBatchBinder(DeviceListBindInfo bindSession, BindNotifier notifier) {
        this.bindSession = bindSession;
        this.notifier = notifier;
    }

    /**
     * 所有设备处理完成时回调
     */
    public final void finishIfAllBound(){
        // Example: with three devices, completion fires when the third device is counted. The call
        // passes RET_USDK_OK even if some devices ended in state 2, because each device's own
        // outcome goes out separately through boundNotify.
        if (bindSession.getDevices().size() == finishedCounter.get()) {
            notifier.completionHandler(BindType2.Zigbee, uSDKError.RET_USDK_OK);
        }
    }

    /**
     * 卸载事件注册
     */
    public final void unregisterEventBus() {
        // handleStopResult calls this after answering stopCallback, so the binder no longer
        // receives EventBus messages.
        EventBus.getInstance().unregister(this);
    }

    /**
     * 发送绑定请求
     */
    public final void sendBindRequests() {
        // 重要: 注册监听
        EventBus.getInstance().register(this);

        // devIds feeds only the debug log. The register call just above runs before the event is
        // sent, so result events for this batch can reach onEventMessage.
        List<String> devIds = new ArrayList<>();
        // 设备
        List<DeviceWrapper> devices = bindSession.getDevices();
        List<SlaveBindDTO> dtos = new ArrayList<>();
        // 构造请求参数
        for (DeviceWrapper device : devices) {
            SlaveBindDTO dto = new SlaveBindDTO();
            // Each device gets its own event number from RequestHandler and, below, a 32-character
            // bindSn made from a random UUID with its four dashes removed.
            dto.setSn(RequestHandler.getInstance().getEventNumber());
            dto.setTraceId("traceid");
            dto.setBindSn(UUID.randomUUID().toString().replaceAll("-", ""));
            dto.setTypeId(device.getDevice().getUplusId());
            // The bind code is sent as a string, and findWrapperByBindCode compares against
            // String.valueOf of each wrapper's code, so result DTOs are matched back through this
            // exact string form.
            dto.setBindCode(String.valueOf(device.getBindCode()));
            dto.setProductCode(device.getDevice().getProductCode());
            dto.setDiscoverMethod("OTHER");
            dto.setNetType("ZigBee");
            // The device's devId is sent as the network address, and devIds collects the same
            // value for logging.
            dto.setNetAddr(device.getDevice().getDevId());
            dto.setDeviceTempId(device.getTempId());
            dtos.add(dto);
            devIds.add(device.getDevice().getDevId());
        }
        // 构造事件消息: 绑定请求指令 + 请求主体
        EventMessage message = new EventMessage(null, WHAT_SEND_BIND, dtos);
        // 发送绑定请求
        EventBus.getInstance().sendEvent(message);
        logDebug("send message %d %s", devIds.size(), Arrays.toString(devIds.toArray()));

        // The batch is reported as OK as soon as the event is posted; each device's outcome is
        // reported later through reportBindResult.
        BindTraceReporter.reportZigbeeBatchBind(uSDKError.RET_USDK_OK, devices);
    }


    @Override
    public void start() {
        // 设备列表 -> 先验证入参
        List<DeviceWrapper> devices = bindSession.getDevices();
        // A null or empty list fails at once with ERR_USDK_INVALID_PARAM and sends nothing, so no
        // EventBus subscription is made.
        if (devices == null || devices.isEmpty()) {
            uSDKError error = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            error.setDescription("zigbee devices is null or empty!");
            this.notifier.completionHandler(BindType2.Zigbee, error);
            // 上报参数异常
            BindTraceReporter.reportZigbeeBatchBind(error, devices);
        } else {
            // 请求批量绑定
            sendBindRequests();
        }
    }


    @Subscribe
    public void onEventMessage(EventMessage message) {
        logDebug("onReceiveMessage: %s", message);
        // Messages with any other what value are logged and then ignored.
        if (message.what == WHAT_BIND_RESULT) {
            handleSlaveBindResult(message);
        } else if (message.what == WHAT_STOP_RESULT) {
            handleStopResult(message);
        }
    }

    /**
     * 处理绑定结果
     */
    public final void handleSlaveBindResult(EventMessage message) {
        // The payload is cast without a type check, so a result event must carry a SlaveBindDTO or
        // null.
        SlaveBindDTO dto = (SlaveBindDTO) message.obj;
        if (dto == null) {
            logDebug("SlaveBindResultDTO is null!");
            return;
        }

        // 绑定码
        String bindCode = dto.getBindCode();
        // 查找对应的设备
        DeviceWrapper wrapper = findWrapperByBindCode(bindCode);
        if (wrapper == null) {
            uSDKLogger.w("%s: device wrapper not found by bindCode %s", TAG, bindCode);
            return;
        }

        // 状态非终态
        Integer process = dto.getProcess();
        // Values 0 and 1 only report progress and return. Value 2 reports success progress and
        // then falls through, as does any other non-null value, to the terminal handling below.
        // Example: process 1 sends BIND_PAIRED and counts nothing.
        if (process == null) {
            uSDKLogger.w("%s: device process is null", TAG);
            return;
        } else if (process == 0) {
            notifier.progressNotify(BindProgress.BIND_START_PAIRING, wrapper.getDevice());
            return;
        } else if (process == 1) {
            notifier.progressNotify(BindProgress.BIND_PAIRED, wrapper.getDevice());
            return;
        } else if (process == 2) {
            // 设备绑定成功
            notifier.progressNotify(BindProgress.BIND_DEVICE_SUCCESS, wrapper.getDevice());
        }

        // 绑定结果
        uSDKError error = ErrorUtil.ret2Error(dto.getError() == null ? 0 : dto.getError());
        // A missing error is read as 0. On the error path the device is notified, marked failed
        // and counted once.
        if (error != uSDKError.RET_USDK_OK) {
            // 绑定设备异常 -> 通知
            logDebug("SDA<%s> bind device error %s", dto, error);
            // The failure is notified every time, but the state check below counts the device only
            // on its first move to state 2, so a repeated error for the same bindCode does not
            // push finishedCounter past the device count.
            notifyRemoteFindError(bindCode, dto.getDevId(), error);
            if (wrapper.getBindState() != 2) {
                wrapper.setBindState(2);
                finishedCounter.incrementAndGet();
                finishIfAllBound();
            }
        } else {
            // Start time for the duration passed to reportBindResult in either callback. The
            // finder waits up to notifier.remainingSeconds() for the SDK device, and the remaining
            // arguments are fixed values.
            long start = System.currentTimeMillis();
            // 查找SDK设备对象
            DeviceFinder.getInstance().waitForBindDevice(
                    dto.getDevId(), dto.getDeviceTempId(), notifier.remainingSeconds(), false, 0L, 0, null,
                    new ICallback<com.galdarix.uhome.usdk.api.DeviceWrapper>() {
                        @Override
                        public void onSuccess(com.galdarix.uhome.usdk.api.DeviceWrapper data) {
                            uSDKDevice device = data.getDevice();
                            logDebug("ZigbeeBatchBinder: findDevice<%s> ok!", device.getDeviceId());
                            if (wrapper == null) {
                                logDebug("ZigbeeBatchBinder: not found wrapper device bindCode = %s", bindCode);
                                return;
                            } else {
                                // 状态变化
                                if (wrapper.getBindState() == 1) {
                                    // A wrapper already in state 1 returns here without being
                                    // counted again.
                                    logDebug("ZigbeeBatchBinder: duplicate mark %s success!",
                                            data.getDeviceId());
                                    return;
                                }
                                // 设备ID一致时标记成功
                                if (StringUtil.equals(data.getDeviceId(), dto.getDevId())) {
                                    // 常规事件标记 -> 1=success(绑定成功) 2=failure(绑定失败)
                                    wrapper.setBindState(1);
                                    // Reached only when the found device's id equals the DTO's
                                    // devId; when the ids differ, no state or notification is set,
                                    // but the lines after the block still count the device.
                                    notifier.boundNotify(wrapper.getDevice(), device, uSDKError.RET_USDK_OK);
                                    long end = System.currentTimeMillis();
                                    String traceInfo = toJson(dto);
                                    BindTraceReporter.reportBindResult(uSDKError.RET_USDK_OK,
                                            bindCode, traceInfo, end - start);
                                }
                            }
                            // Runs for both a matching and a non-matching device id; only the
                            // already-successful case returned early.
                            finishedCounter.incrementAndGet();
                            finishIfAllBound();
                        }
                        @Override
                        public void onFailure(uSDKError error) {
                            logDebug("ZigbeeBatchBinder: findDevice<%s> error %s!",
                                    dto.getDevId(), error);
                            if (wrapper == null) {
                                logDebug("ZigbeeBatchBinder: not found wrapper device bindCode = %s", bindCode);
                                return;
                            } else {
                                // 状态变化
                                if (wrapper.getBindState() == 2) {
                                    // A wrapper already in state 2 returns without a second
                                    // notification or count.
                                    logDebug("ZigbeeBatchBinder: duplicate mark %s failure!",
                                            dto.getDevId());
                                    return;
                                }
                                // 常规事件标记 -> 1=success(绑定成功) 2=failure(绑定失败)
                                wrapper.setBindState(2);
                                // When the SDK device is not found, the notification passes null
                                // as the device together with the finder's error.
                                notifier.boundNotify(wrapper.getDevice(), null, error);
                                long end = System.currentTimeMillis();
                                String traceInfo = toJson(dto);
                                BindTraceReporter.reportBindResult(error, bindCode, traceInfo, end - start);
                            }
                            // Counted once per first failure, mirroring the success path, so
                            // finishIfAllBound can fire when outcomes are mixed.
                            finishedCounter.incrementAndGet();
                            finishIfAllBound();
                        }
            });
        }
    }

    /**
     * 处理停止绑定结果
     */
    public final void handleStopResult(EventMessage message) {
        // A null payload fails stopCallback with ERR_USDK_INVALID_PARAM and returns before the
        // unregister call at the end of the method.
        SlaveBindDTO dto = (SlaveBindDTO) message.obj;
        if (dto == null) {
            if (stopCallback !=null) {
                stopCallback.onFailure(ErrorConst.ERR_USDK_INVALID_PARAM.toError());
            }
            return;
        } else {
            uSDKError error = ErrorUtil.ret2Error(dto.getError() == null ? 0 : dto.getError());
            if (stopCallback != null) {
                // An identity comparison with RET_USDK_OK decides success; any other error object
                // goes to onFailure.
                if (uSDKError.RET_USDK_OK == error) {
                    stopCallback.onSuccess(null);
                } else {
                    stopCallback.onFailure(error);
                }
            }
        }
        //注销监听
        unregisterEventBus();
    }

    public final void logDebug(String log, Object... object) {
        uSDKLogger.d("UHomeZigbeeBatchBinder: " + log, object);
    }

    public final void logWarn(String log, Object... object) {
        uSDKLogger.w("UHomeZigbeeBatchBinder: " + log, object);
    }

    /**
     * Builds the trace payload for reportBindResult from the DTO's temp id, bind code and device
     * id.
     */
    public final String toJson(SlaveBindDTO dto) {
        JSONObject ext = new JSONObject();
        ext.put("deviceTmpId", dto.getDeviceTempId());
        ext.put("bindCode", dto.getBindCode());
        ext.put("deviceId", dto.getDevId());
        return ext.toJSONString();
    }

    /**
     * Notifies the failure for the wrapper whose bind code matches, or only logs a warning if none
     * matches.
     */
    public final void notifyRemoteFindError(String bindCode, String devId, uSDKError error) {
        DeviceWrapper wrapper = findWrapperByBindCode(bindCode);
        if (wrapper == null) {
            logWarn("findDeviceRemote %s error %s", devId, error);
        } else {
            notifier.boundNotify(wrapper.getDevice(), null, error);
        }
    }

    /**
     * 根据bindCode拿到包装设备
     */
    public final DeviceWrapper findWrapperByBindCode(String bindCode) {
        // A linear scan that returns the first wrapper whose stringified bindCode equals the given
        // string; if nothing matches, the result is null.
        DeviceWrapper wrapper = null;
        for (DeviceWrapper w : bindSession.getDevices()) {
            if (StringUtil.equals(String.valueOf(w.getBindCode()), bindCode)) {
                wrapper = w;
                break;
            }
        }
        return wrapper;
    }


    /**
     * 取消绑定(异步)
     * @param callback
     */
    @Override
    public void cancelAsync(final ICallback<Void> callback) {
        // Stored before anything is sent so that handleStopResult can answer it; with an empty
        // list it is answered right away through CallbackCaller.
        this.stopCallback = callback;

        List<DeviceWrapper> devices = bindSession.getDevices();
        if (devices == null || devices.isEmpty()) {
            // 默认情况 -> 回调成功
            CallbackCaller.onSuccess(callback, null);
        } else {
            logDebug("stop zigbee bind");
            // The stop request carries only the first device's Zigbee id, an empty uPlusId and
            // productCode, and an extendInfo of {"stopbind":"1"}; its result is handled when a
            // WHAT_STOP_RESULT event reaches onEventMessage.
            SlaveBindDTO dto = new SlaveBindDTO();
            // 取第一个设备的Zigbee ID
            dto.setDevId(bindSession.getDevices().get(0).getDevice().getZigbeeId());
            dto.setuPlusId("");
            dto.setProductCode("");
            dto.setTraceId("tradeid");
            dto.setBindSn(UUID.randomUUID().toString().replaceAll("-", ""));
            JSONObject obj = new JSONObject();
            obj.put("stopbind", "1");
            dto.setExtendInfo(obj.toJSONString());
            logDebug("cancel_batch_bind : %s", dto.toString());
            // 停止绑定请求
            EventMessage message = new EventMessage(null, 8193, dto);
            EventBus.getInstance().sendEvent(message);
        }
    }


    @Override
    public void cancel2() {
    }

    /**
     * Returns false regardless of finishedCounter or any wrapper's bind state.
     */
    @Override
    public boolean isBinding() {
        return false;
    }


}
