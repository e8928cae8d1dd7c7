/*
 * Finds devices during binding by parking waits in two expiring maps: one for local-network
 * devices and one for cloud devices, keyed by device id, an id suffix or a MAC. Local search
 * events and cloud device-info events remove a matching entry, and findDeviceAsync then polls the
 * device manager in the background until the device appears or the entry's Timeoutable runs out.
 * Bind results are queried in two ways: retryQueryBindResult runs a QueryBindResultActuator held
 * in pendingTask, and startBindRetry runs a BindResultRetry. That retry stores its final error on
 * the remote entry through callFinish, and the remote map's timeout reports it. Failing codes are
 * rewritten into bind-timeout codes by fixBindError and resolveBindError.
 */
package app.report;

import com.galdarix.library.common.util.AutoExpirationMap;
import app.device.session.UnbindDeviceSearcher;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.json.RouterSsidPasswordEvent;
import com.galdarix.uhome.control.cloud.handler.CloudEventDispatcher;
import com.galdarix.uhome.control.cloud.handler.NoOpCloudEventListener;
import com.galdarix.uhome.search.api.ISearchListener;
import com.galdarix.uhome.search.api.SearchManager;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.api.DeviceRegistry;
import com.galdarix.uhome.usdk.api.DeviceWrapper;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.RetryDo;
import com.galdarix.uhome.usdk.bind.RetryBindDeviceHandler;
import com.galdarix.uhome.usdk.scanner.DeviceScanner;

import app.cloud.DeviceSdkFacade;
import app.discovery.BleSearcher;
import app.mesh.callback.ErrorAwareCallback;
import melranex.CloudDeviceBindResult;
import device.timeout.Deadline;
import device.timeout.Timeoutable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst.NET_LOCAL;
import static com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst.NET_REMOTE;
import static com.galdarix.uhome.usdk.api.uSDKErrorConst.ERR_USDK_DEVICE_NOT_FOUND;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_DEVICE_LOCAL_EXIST_AND_GET_BIND_RESULT_TIMEOUT;
import static com.galdarix.uhome.usdk.base.api.ErrorConst.ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT;

/**
 * 类说明: 用来帮助设备绑定过程中的设备发现工作
 * 内部维护两个wait map，分别是local和remote，分别表示局域网设备和云侧设备的wait map
 */
public class DeviceFinder {
    /**
     * Entries are added by waitForNewRemoteDevice and removed by the cloud listener, by
     * BindResultCallback or by removeRemoteWait; an entry that stays until it expires fails its
     * callback.
     */
    final AutoExpirationMap<String, MapItemInfo> remoteWaitMap =
            new AutoExpirationMap<String, MapItemInfo>() {
                @Override
                public void onTimeout(String key, MapItemInfo info) {
                    // An error stored earlier by callFinish takes priority over the generic
                    // timeout, so the caller sees why the bind-result queries failed.
                    final uSDKError error = info.getSdkError() != null ?
                            info.getSdkError() : ErrorConst.ERR_USDK_TIMEOUT.toError();

                    MapItemInfo.getCallback(info).onFailure(error);

                    uSDKLogger.d("NewDeviceFind remote device<%s> timeout", key);
                }

                @Override
                public void warnTimeout(String key, MapItemInfo info) {
                    keepWaiting(this, key, info);
                }
            };

    /**
     * Entries come from findDeviceLocalEase and are matched by local search events through
     * findMatchingInfo; local entries always carry bind code 0 and no stored error.
     */
    final AutoExpirationMap<String, MapItemInfo> localWaitMap =
            new AutoExpirationMap<String, MapItemInfo>() {

                @Override
                public void onTimeout(String key, MapItemInfo info) {
                    MapItemInfo.getCallback(info).onFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError());
                    uSDKLogger.d("NewDeviceFind local device<%s> timeout", key);
                }

                @Override
                public void warnTimeout(String key, MapItemInfo info) {
                    keepWaiting(this, key, info);
                }
            };

    /**
     * A wait entry is looked at every WAIT_CHECK_MS and put again while its Timeoutable has time
     * left; once the time is up it expires WAIT_CHECK_MS later.
     */
    private static final long WAIT_CHECK_MS = 1000L;

    /**
     * Both maps' warnTimeout calls end up here; once the Timeoutable reports time up, the entry is
     * not put again and the map's onTimeout fails its callback.
     */
    private static void keepWaiting(AutoExpirationMap<String, MapItemInfo> map, String key, MapItemInfo info) {
        if (!MapItemInfo.getTimeout(info).isTimeout()) {
            map.put(key, info, 2 * WAIT_CHECK_MS, WAIT_CHECK_MS);
        }
    }

    /**
     * The interval shared by BindResultRetry rounds and findDeviceWithRetry attempts.
     */
    private static final long RETRY_INTERVAL_MS = 1000;

    /**
     * The most recent bind-result actuator; its callbacks clear this field only while it still
     * points to them, and setRetryDelay and release act on it.
     */
    private QueryBindResultActuator pendingTask;
    /**
     * BindResultCallback cancels the retry when a query fails with this code.
     */
    static final int RETRY_CANCEL_CODE = 2000005;

    /**
     * Runs once, when the singleton holder is first loaded, so each listener is registered a
     * single time.
     */
    private DeviceFinder() {
        registerCloudListener();
        registerSearchListener();
    }

    // 单例
    private static class SingletonHolder {
        private static DeviceFinder instance = new DeviceFinder();

        public static DeviceFinder getInstance() {
            return instance;
        }
    }

    public static DeviceFinder getInstance() {
        return SingletonHolder.getInstance();
    }


    private void registerSearchListener() {
        SearchManager.getInstance().addSearchListener(new ISearchListener() {
            @Override
            public void onDeviceAdd(String s, DeviceInfo deviceInfo) {
                // 本地发现的设备需要用localInfo.macAddress去匹配这边等待的key
                if ("local".equals(s)) {
                    // Local devices are matched first by device id and then by the MAC in their
                    // local info, because local waits may be keyed by MAC.
                    findAndFinish(deviceInfo.getDevId(), deviceInfo.getLocalInfo().getMac());
                }
            }

            @Override
            public void onDeviceDel(String s, DeviceInfo deviceInfo, int i) {
                uSDKLogger.d("nothing to do ~");
            }

            @Override
            public void onDeviceUpdate(String s, DeviceInfo deviceInfo) {
                // Unlike add events, update events are matched whatever their source string is.
                findAndFinish(deviceInfo.getDevId(), deviceInfo.getLocalInfo().getMac());
            }
        });
    }


    private void registerCloudListener() {
        CloudEventDispatcher.getInstance().addListener(new NoOpCloudEventListener() {

            @Override
            public void onDeviceInfo(String deviceId, int type, String name, int lv, String desc, int push) {
                // 查看是否在remoteWaitMap里，如果在，表示需要等待这个mqtt设备的出现
                final MapItemInfo itemInfo = peekRemoteItem(deviceId);

                // The entry is only peeked, so an entry with a nonzero bind code stays in the map
                // for BindResultCallback to complete; with bind code 0 it is taken and polled for
                // through finishRemoteItem.
                uSDKLogger.d("NewDeviceFind notifyCloudDeviceAdd devId = %s, itemInfo = %s", deviceId, itemInfo);

                // 只有bindCode为0时才在这里结束等待
                if (itemInfo != null && MapItemInfo.getBindCodeOf(itemInfo) == 0)
                    finishRemoteItem(deviceId);
            }

            @Override public void onDeviceAttr(String deviceId, int attrId, int attrValue) {
                // 暂时啥都不用干的
                uSDKLogger.d("NewDeviceFind notifyCloudDeviceDel devId = %s", deviceId);
            }
        });
    }


    /**
     * 启动一次查询绑定结果的重试
     *
     * @param callback 结束时候会调用的回调
     */
    public void retryQueryBindResult(final String deviceId,
                                     final String tempId,
                                     final long pushToken,
                                     final int queryType,
                                     final long retryExpire,
                                     final TraceNode node,
                                     final boolean isMainDevice,
                                     final long bindExpire,
                                     long timestamp,
                                     final ICallback<DeviceWrapper> callback) {
        // Without a cloud user no query can run, so the callback fails at once and no actuator is
        // created.
        if (uSDKDeviceManager.getSingleInstance().getCloudUser() == null) {
            CallbackCaller.failure(callback, ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.toError());
            return;
        }

        long timeStamp = timestamp;

        // 0. 如果用户调用有时间戳传进来，优先使用用户
        // 1. 如果用户设备id有时间戳，使用设备id里面的时间戳
        // 2. 如果都没有，就暂时给一个0
        if (timeStamp == -1) {
            // 如果拿不到使用0
            UHomeDeviceInfo uHomeDeviceInfo = UHomeDeviceManager.getInstance().getInfoById(tempId, deviceId, "");
            // Example: a caller passing -1 with no stored device info gets 0, while a stored bind
            // timestamp is used as it is; any value other than -1 is kept unchanged.
            timeStamp = uHomeDeviceInfo != null ? uHomeDeviceInfo.getDeviceInfo().getBindTimestamp() : 0;
        }

        uSDKLogger.d("retryQueryBindResultImpl start %s, %s, %s", deviceId, tempId, pushToken);

        // A one-slot array lets the anonymous callback compare pendingTask against its own
        // actuator after the builder has assigned it.
        final QueryBindResultActuator[] task = new QueryBindResultActuator[1];
        // Among the arguments, the deadline is retryExpire milliseconds from now, pushToken is
        // passed through withQueryTimeout, and the resolved timestamp through withPollInterval.
        pendingTask = task[0] = new QueryBindResultActuator.ActuatorConfig()
                .withBindMode(3)
                .withMaxAttempts(65)
                .withProductType(5)
                .withDeadline(retryExpire + System.currentTimeMillis())
                .withStartTime(bindExpire)
                .withPollIntervalSec(queryType)
                .withSendInitial(isMainDevice)
                .withDeviceId(deviceId)
                .withToken(node != null ? node.getTraceId() : "")
                .withQueryTimeout(pushToken)
                .withPollInterval(timeStamp)
                .withCallback(new ICallback<CloudDeviceBindResult>() {
                    @Override
                    public void onSuccess(CloudDeviceBindResult result) {
                        uSDKLogger.d("retryQueryBindResultImpl finish result = " + result);

                        final DeviceWrapper wrapper = toBindResult(result);
                        CallbackCaller.onSuccess(callback, wrapper);
                        // Cleared only when no newer actuator has replaced this one in
                        // pendingTask.
                        if (pendingTask == task[0]) pendingTask = null;
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("retryQueryBindResultImpl finish error = " + error);
                        // 出错时修正一下错误码
                        final uSDKError error1 = resolveBindError(deviceId, error, callback);
                        // The error sent on has been rewritten by resolveBindError, which can turn
                        // generic codes into bind-timeout codes based on whether the device is
                        // known locally.
                        CallbackCaller.onFailure(callback, error1);
                        if (pendingTask == task[0]) pendingTask = null;
                    }
                }).build();

        pendingTask.start();
    }

    // 解析设备信息
    public DeviceWrapper toBindResult(CloudDeviceBindResult result) {

        // Builds the device from the cloud reply, registers it as a remote device and announces
        // the bind, then wraps it with the protocol as the device name and the reply's state code.
        final String devId = result.getDevId();
        final String uplusDeviceId = result.getUplusId();
        final String tmpId = result.getDeviceTmpId();
        final DeviceRegistry registry = DeviceRegistry.getInstance();

        final uSDKDevice devInfo = registry.createDevice(devId, tmpId, "", uplusDeviceId);

        final com.galdarix.uhome.usdk.api.DeviceBaseInfo2 deviceInfo =
                new com.galdarix.uhome.usdk.api.DeviceBaseInfo2(devId, uplusDeviceId, "", tmpId);
        registry.addDevice(devInfo, deviceInfo, NET_REMOTE);

        // 云侧发现设备成功
        DeviceScanner.getSingleInstance().notifyDeviceBind(devInfo);

        // Once bound, the device is dropped from the unbound-device search results, but only while
        // unbound discovery is enabled.
        if (BleSearcher.getInstance().getUnbindFoundEnabled().get()) {
            UnbindDeviceSearcher.getInstance().removeDevice(devInfo.getUHomeDeviceInfo());
        }

        final DeviceWrapper wrapper = new DeviceWrapper();
        wrapper.setDevice(devInfo);
        wrapper.setDeviceTmpId(result.getDeviceTmpId());
        wrapper.setDeviceName(result.getProtocol());
        wrapper.setState(result.getStateCode());
        // The device's configuration state code is reset to 0 before the wrapper is returned.
        devInfo.setConfigStateCode(0);
        return wrapper;
    }

    /**
     * 查询一次绑定结果，非主设备时带上已经过去的时间
     */
    void queryBindResultOnce(DeviceSdkFacade facade,
                             String deviceId,
                             long bindCode,
                             int bindCodeFrom,
                             String traceId,
                             int count,
                             boolean isMainDevice,
                             long bindStartTime,
                             long currentTime,
                             long bindTimestamp,
                             final ICallback<CloudDeviceBindResult> callback) {
        // Only non-main devices send the time since the bind began: bindStartTime 1000 and
        // currentTime 4000 send 3000, while a main device always sends 0.
        facade.queryDeviceStatus(deviceId, bindCode, bindCodeFrom, count, traceId, bindTimestamp,
                !isMainDevice ? currentTime - bindStartTime : 0L, new ICallback<CloudDeviceBindResult>() {
                    @Override
                    public void onSuccess(CloudDeviceBindResult result) {
                        uSDKLogger.d("queryBindResultOnce onSuccess result<%s>", result.toString());
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        uSDKLogger.d("queryBindResultOnce error<%s>", error.toString());
                        callback.onFailure(error);
                    }
                });
    }


    /**
     * 查询绑定结果，设置好重试绑定的信息后开始重试查询
     */
    public void startBind(String deviceId, String tempId,
                          long timestamp, int queryType,
                          long retryExpire, TraceNode node,
                          boolean isMainDevice, long bindExpire, long bindTimestamp,
                          ICallback<DeviceWrapper> callback
    ) {

        final RetryBindDeviceHandler instance = RetryBindDeviceHandler.getSingleInstance();

        // The retry handler is primed with the same device and bind data before polling begins;
        // timestamp here is the bind code, and bindTimestamp is the value retryQueryBindResult
        // resolves when it is -1.
        instance.setDeviceId(deviceId, tempId)
                .setNeedRetryReq(true)
                .setBindCode(timestamp)
                .setBindCodeFrom(queryType)
                .setTraceNode(node)
                .setIsUserBind(false)
                .setTs1(bindExpire);

        // The arguments are positional: timestamp fills pushToken and bindTimestamp fills
        // timestamp.
        retryQueryBindResult(deviceId, tempId, timestamp, queryType, retryExpire, node, isMainDevice,
                bindExpire, bindTimestamp, callback);
    }

    void startBindRetry(String deviceId,
                        long bindTimestamp,
                        int bindCode,
                        long timeout,
                        String token) {

        // Despite the parameter names, the caller's bind code ends up as BindResultRetry.bindCode
        // and its bind-code source as bindCodeFrom, because the constructor takes them in that
        // order.
        final BindResultRetry retry =
                new BindResultRetry(this, timeout, RETRY_INTERVAL_MS, deviceId, bindTimestamp, bindCode, token);

        retry.start();
    }

    /**
     * 等待云侧设备出现，需要时同时重试查询绑定结果
     */
    public void waitForBindDevice(final String deviceId,
                                  final String tempId,
                                  final long timeout,
                                  final boolean needRetryReq,
                                  final long bindCode,
                                  final int bindCodeFrom,
                                  final TraceNode node,
                                  final ICallback<DeviceWrapper> callback) {
        RetryBindDeviceHandler.getSingleInstance().setDeviceId(deviceId, tempId)
                .setNeedRetryReq(needRetryReq)
                .setBindCode(bindCode)
                .setBindCodeFrom(bindCodeFrom)
                .setTraceNode(node)
                .setIsUserBind(false)
                .setTs1(System.currentTimeMillis());

        // The deadline is fixed when the wait starts: with a timeout of 30000, isTimeout turns
        // true once more than 30000 ms have passed.
        waitForRemoteDevice(deviceId, new Timeoutable() {
            private final long deadline = timeout + System.currentTimeMillis();

            @Override
            public boolean isTimeout() {
                return System.currentTimeMillis() > deadline;
            }
        }, bindCode, new ICallback<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper wrapper) {
                CallbackCaller.success(callback, wrapper);
            }

            @Override
            public void onFailure(uSDKError error) {
                CallbackCaller.failure(callback, error);
            }
        });

        if (needRetryReq) {
            // The retry runs for two seconds less than the wait, so any error it records through
            // callFinish is already on the remote entry before that entry's timeout reads it.
            startBindRetry(deviceId, bindCode, bindCodeFrom, timeout - 2000,
                    node != null ? node.getTraceId() : "");
        }
    }

    /**
     * 将部分公共错误码修正为绑定结果超时相关的错误码
     */
    private uSDKError fixBindError(String deviceId, uSDKError error) {
        // Rewrites the given error in place and returns the same object; only a code in the listed
        // set, or a code of 0, is rewritten, and any other error comes back unchanged.
        final int errorCode = error.getCode();
        int[] codeList = new int[] {-10003,-25001,-25071,1900001,20202,-40000,-40004};
        boolean isContains = false;
        for (int i : codeList) {
            if (i == errorCode) {isContains = true;break;}
        }

        // 将SDK的错误码替换成绑定相关的错误码
        if (isContains || error.getCode() == 0) {
            // Without a device id, the error becomes the "local device not found" bind timeout;
            // args_scode is written after the code is replaced, so it holds the new code.
            if (TextUtils.isEmpty(deviceId)) {
                // 设备id未获取到
                error.setCode(ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT.
                        toError().getCode());
                error.setDescription(ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT.
                        toError().getDescription());
                error.put("args_scode", String.valueOf(error.getCode()));
            } else if (findLocalDevice(deviceId) != null) {
                // 本地存在
                error.put("args_scode", String.valueOf(error.getCode()));
                // The device is known locally, so the caller is told to retry the bind; the
                // local-exists reason goes in failureReason, and args_scode keeps the original
                // code because it was written first.
                error.setCode(ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError().getCode());
                error.setDescription(ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError().getDescription());
                error.setFailureReason(String.valueOf(ERR_USDK_DEVICE_LOCAL_EXIST_AND_GET_BIND_RESULT_TIMEOUT.getErrorId()));
            } else {
                // The device is not found locally: args_scode keeps the original code, and the
                // code and description become the local-not-found bind timeout.
                error.put("args_scode", String.valueOf(error.getCode()));
                error.setCode(ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT.
                        toError().getCode());
                error.setDescription(ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT.
                        toError().getDescription());
            }
        }
        return error;
    }

    /**
     * 把设备放到local wait map里等待，本地已经存在时直接回调
     */
    public void findDeviceLocalEase(String deviceId,
                                    Timeoutable timeout,
                                    ICallback<DeviceWrapper> callback) {
        final uSDKDeviceNetTypeConst netType = NET_LOCAL;
        // The entry is put in the map before the existing-device check, so a search event that
        // arrives between the two steps can still match it.
        localWaitMap.put(deviceId, new MapItemInfo(deviceId, netType,
                timeout, 0, callback), 2 * WAIT_CHECK_MS, WAIT_CHECK_MS);

        uSDKLogger.d("NewDeviceFind findDeviceLocalEase put device<%s> to wait map", deviceId);
        uSDKDevice localDevice = findDevice(deviceId, netType);
        if (localDevice == null) return;
        // Taking the entry back out makes sure only one path completes the callback; a null here
        // means a search event already took it.
        final MapItemInfo itemInfo = localWaitMap.remove(deviceId);
        if (itemInfo == null) return;
        final DeviceWrapper wrapper = new DeviceWrapper();
        wrapper.setDevice(localDevice);

        // The name comes from the entry's protocol field, which the constructor leaves unset.
        wrapper.setDeviceName(itemInfo.getProtocol());
        uSDKLogger.d("NewDeviceFind findDeviceLocalEase direct gotDevice<%s> ", deviceId);
        MapItemInfo.getCallback(itemInfo).onSuccess(wrapper);
    }


    private void waitForRemoteDevice(final String deviceId,
                                     final Timeoutable timeout,
                                     long bindCode,
                                     final ICallback<DeviceWrapper> callback) {
        waitForNewRemoteDevice(deviceId, timeout, bindCode, callback);
    }

    void waitForNewRemoteDevice(final String deviceId,
                                final Timeoutable timeout,
                                long bindCode,
                                final ICallback<DeviceWrapper> callback) {

        uSDKDevice dev = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        // A device that already has a remote connection completes at once with the name mqtt, and
        // no wait entry is created.
        if (dev != null && dev.isNetTypeContain(NET_REMOTE)) {

            // 云侧设备已经存在，直接回调
            uSDKLogger.d("NewDeviceFind waitForNewRemoteDevice for device<%s> but it already with a old exist",
                    deviceId);
            DeviceWrapper wrapper = new DeviceWrapper();
            wrapper.setDevice(dev);
            wrapper.setDeviceName("mqtt");
            CallbackCaller.onSuccess(callback, wrapper);
            return;
        }

        // Any earlier entry under the same id is replaced; the bind code decides later whether the
        // cloud listener or BindResultCallback finishes the wait.
        remoteWaitMap.put(deviceId, new MapItemInfo(deviceId, NET_REMOTE,
                timeout, bindCode, callback), 2 * WAIT_CHECK_MS, WAIT_CHECK_MS);
        uSDKLogger.d("NewDeviceFind waitForNewRemoteDevice for device<%s>", deviceId);
    }

    private void findAndFinish(final String deviceId, final String mac) {
        // Match by device id first (exact key, then suffix); with no match and a blank MAC,
        // nothing is done.
        MapItemInfo itemInfo = findMatchingInfo(deviceId);
        if (itemInfo != null) {
            MapItemInfo.setDeviceId2(itemInfo, deviceId);
        } else if (StringUtil.isBlank(mac)) {
            return;
        } else {
            // When the match comes through the MAC, the entry's id is replaced with the real
            // device id so that the following poll looks for that device.
            itemInfo = findMatchingInfo(mac);
            if (itemInfo != null)
                MapItemInfo.setDeviceId2(itemInfo, deviceId);
        }

        if (itemInfo == null) return;
        finishItem(itemInfo);
    }


    private MapItemInfo findMatchingInfo(final String deviceId) {

        MapItemInfo info = null;
        // A blank id skips the exact lookup; findByPostfix also returns null for a blank id, so
        // blank ids never match.
        if (StringUtil.isNotBlank(deviceId)) info = localWaitMap.remove(deviceId);

        // deviceId可能会带后缀的信息，这里为了匹配方便，去掉可能的后缀
        if (info == null) info = findByPostfix(deviceId, localWaitMap);

        uSDKLogger.d("NewDeviceFind findMatchingInfo key = %s, info = %s", deviceId, info);
        return info;
    }

    private MapItemInfo peekRemoteItem(final String deviceId) {
        final MapItemInfo info = remoteWaitMap.get(deviceId);
        // An exact hit, or a blank id, returns right away; otherwise the first key that the id
        // ends with is returned without being removed.
        if (info != null || StringUtil.isBlank(deviceId)) return info;
        for (String key : remoteWaitMap.keySet()) {
            if (deviceId.endsWith(key)) return remoteWaitMap.get(key);
        }
        return null;
    }

    private MapItemInfo takeRemoteItem(final String deviceId) {
        // Unlike peekRemoteItem this removes the entry, and on a suffix match it stores the full
        // id so the poll looks for that device.
        MapItemInfo info = remoteWaitMap.remove(deviceId);

        // deviceId可能会带后缀的信息，这里为了匹配方便，去掉可能的后缀
        if (info == null) {
            info = findByPostfix(deviceId, remoteWaitMap);

            if (info != null)
                MapItemInfo.setDeviceId2(info, deviceId);
        }

        return info;
    }

    private void finishRemoteItem(final String deviceId) {
        final MapItemInfo info = takeRemoteItem(deviceId);
        if (info == null) return;
        finishItem(info);
    }

    /**
     * Example: a wait key ABC123 matches the full id XYZABC123; the first matching key in the key
     * set's iteration order wins, and it is removed.
     */
    private MapItemInfo findByPostfix(final String fullId, AutoExpirationMap<String, MapItemInfo> map) {
        if (StringUtil.isBlank(fullId)) return null;

        MapItemInfo info = null;
        for (String key : map.keySet()) {
            if (fullId.endsWith(key)) {
                info = map.remove(key);
                uSDKLogger.d("NewDeviceFind local device<%s> with postfix<%s>", fullId, key);
                break;
            }
        }

        return info;
    }

    private void finishItem(final MapItemInfo itemInfo) {

        // The entry is already out of its map, so from here its own Timeoutable and callback
        // decide the outcome through background polling.
        findDeviceAsync(MapItemInfo.getDeviceId(itemInfo), MapItemInfo.getTimeout(itemInfo),
                MapItemInfo.getNetType(itemInfo), itemInfo.getProtocol(), MapItemInfo.getCallback(itemInfo));
    }

    public void setRetryDelay(final long delta, TimeUnit timeUnit) {
        // Zero or negative deltas are ignored; otherwise, for example, 3 with TimeUnit.SECONDS
        // extends the pending actuator's deadline by 3000 ms.
        if (delta <= 0) return;

        if (pendingTask != null)
            pendingTask.extendDeadline(timeUnit.toMillis(delta));
    }

    public void release() {
        // 释放生成的job
        if (pendingTask != null) {
            // Stops the pending actuator and drops the reference; wait entries in the two maps are
            // left in place.
            pendingTask.stop();
            pendingTask = null;
        }
    }

    public void removeLocalWait(String deviceId) {
        localWaitMap.remove(deviceId);
    }

    public void removeRemoteWait(String deviceId) {
        remoteWaitMap.remove(deviceId);
    }


    /**
     * Called when a BindResultRetry finishes with an error; it only records the error and protocol
     * on the remote entry, and the entry's timeout later delivers them.
     */
    private void callFinish(final String deviceId, final uSDKError error) {

        uSDKLogger.d("callFinish errorCode = " + error.getCode());
        // 把错误信息和协议记到还在等待的条目上
        final String protocal = (String)error.getExtendedInfo().get("prot");

        final Map<String, String> extras = new HashMap<>(1);
        extras.put("prot", protocal);

        // 这里有个特殊逻辑需要处理的报错码
        final uSDKError error1 = fixBindError(deviceId, error);
        uSDKLogger.d("NewDeviceFind callFinish error = " + error1.toString());

        // Once the wait has ended, no entry remains and the rewritten error is dropped.
        final MapItemInfo itemInfo = remoteWaitMap.get(deviceId);
        if (itemInfo != null)  {
            itemInfo.setSdkError(error1);
            itemInfo.setProtocol(protocal);
        }
    }

    /**
     * Static bridges that let BindResultRetry and BindResultCallback reach the instance's private
     * callFinish and the remote map.
     */
    static void callFinishFor(DeviceFinder finder, String deviceId, uSDKError error) {
        finder.callFinish(deviceId, error);
    }

    static AutoExpirationMap<String, MapItemInfo> getRemoteMap(DeviceFinder finder) {
        return finder.remoteWaitMap;
    }

    /**
     * Code -10003 gets special handling only for an ErrorAwareCallback, whose last recorded error
     * drives the result; every other case goes through fixBindError.
     */
    uSDKError resolveBindError(String deviceId, uSDKError error, ICallback<DeviceWrapper> callback) {

        if (callback instanceof ErrorAwareCallback) {
            final uSDKError lastError = ((ErrorAwareCallback)callback).getError();

            if (-10003 == error.getCode()) {
                // 如果本地没有原始的设备id，那么就直接返回error
                if (findLocalDevice(deviceId) == null && (lastError == null || !ErrorMapper.isKnownCode(lastError.getCode()))) {
                    return lastError != null ? lastError : ERR_USDK_DEVICE_LOCAL_NOT_EXIST_AND_GET_BIND_RESULT_TIMEOUT.toError();
                }

                // Otherwise the caller is told to retry the bind, and the last error's code, if
                // any, is recorded as failureReason and args_scode.
                uSDKError bindError = ERR_USDK_BIND_TIMEOUT_NEED_RETRY_BIND.toError();
                if (lastError != null) {
                    final String failureCode = String.valueOf(lastError.getCode());
                    bindError.setFailureReason(failureCode);
                    bindError.put("args_scode", failureCode);
                }
                return bindError;
            }
        }

        return fixBindError(deviceId, error);
    }

    public uSDKDevice findDevice(String deviceId, uSDKDeviceNetTypeConst netType) {
        // A direct lookup by id is kept only if it has the requested net type; a null net type
        // accepts any device.
        uSDKDevice localDevice = uSDKDeviceManager.getSingleInstance().getDevice(deviceId);
        if (netType != null && localDevice != null && !localDevice.isNetTypeContain(netType))
            localDevice = null;

        if (localDevice != null) return localDevice;

        // 按mac反向查找一下
        List<uSDKDevice> deviceList = uSDKDeviceManager.getSingleInstance().getDeviceList();
        // Fallback: scan every known device and compare the given id with the MAC in its local
        // info, which lets MAC-keyed waits resolve.
        if (deviceList == null || deviceList.size() == 0) {
            return null;
        }

        for (uSDKDevice device : deviceList) {
            if (device == null) continue;

            String tmpId = device.getDeviceTmpId();
            String tmpDevId = device.getDeviceId();
            final UHomeDeviceInfo info =
                    UHomeDeviceManager.getInstance().getInfoById(tmpId, tmpDevId, "");

            if (info == null) continue;
            // The first device with the requested net type whose MAC equals the given id is
            // returned.
            if (device.isNetTypeContain(netType)
                    && StringUtil.equals(deviceId, info.getDeviceInfo().getLocalInfo().getMac())) {
                return device;
            }
        }

        return null;
    }

    private uSDKDevice findLocalDevice(String deviceId) {
        return findDevice(deviceId, NET_LOCAL);
    }

    /**
     * 异步的查找设备，后台轮询直到找到或者超时
     */
    public void findDeviceAsync(final String deviceId,
                                final Timeoutable timeout,
                                final uSDKDeviceNetTypeConst type,
                                final String protocol,
                                final ICallback<DeviceWrapper> callback) {
        // Without a callback, nothing is polled.
        if (callback == null) return;

        // An already expired Timeoutable fails straight away through UIPoster, without starting a
        // background task.
        if (timeout.isTimeout()) {
            postFailure(uSDKErrorConst.ERR_USDK_TIMEOUT.toError(), callback);
            return;
        }

        new uSDKAsyncTask<Void, uSDKDevice, uSDKDevice>() {
            @Override
            public uSDKDevice doInBackground(Void... voids) {
                // Blocks the background thread in findDeviceSync until the device appears or the
                // time runs out.
                return findDeviceSync(deviceId, timeout, type);
            }

            @Override
            public void onPostExecute(uSDKDevice result) {
                if (result == null) {
                    uSDKLogger.i("NewDeviceFind find device<%s> fail netType:%s", deviceId, type);
                    // A null result can only mean the Timeoutable ran out, and it is reported as
                    // device-not-found rather than as a timeout.
                    callback.onFailure(ERR_USDK_DEVICE_NOT_FOUND.toError());
                } else {
                    uSDKLogger.d("NewDeviceFind find device<%s> success netType:%s, protocol : %s", deviceId, type, protocol);
                    final DeviceWrapper wrapper = new DeviceWrapper();
                    wrapper.setDevice(result);
                    wrapper.setDeviceName(protocol);
                    callback.onSuccess(wrapper);
                }
            }
        }.execute();
    }

    private void postFailure(final uSDKError error, final ICallback<DeviceWrapper> callback) {
        if (callback == null) return;
        UIPoster.getInstance().post(() -> callback.onFailure(error));
    }

    uSDKDevice findDeviceSync(final String deviceId,
                              final Timeoutable timeout,
                              final uSDKDeviceNetTypeConst type) {

        // Polls every 200 ms; the result is checked before the timeout, so a device found on the
        // last pass still wins, and null comes back only after time is up.
        do {
            uSDKDevice result = findDevice(deviceId, type);
            if (result != null || timeout.isTimeout()) return result;

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                uSDKLogger.d("findDeviceWithNetTypeSync get excp %s", e);
                // The interrupt flag is restored, and polling continues until the device is found
                // or the time runs out.
                Thread.currentThread().interrupt();
            }
        } while (true);
    }

    public void findLocalDeviceAsync(String deviceId,
                                     Timeoutable timeout,
                                     ICallback<DeviceWrapper> callback) {
        findDeviceAsync(deviceId, timeout, NET_LOCAL, null, callback);
    }

    /**
     * 按固定间隔重试查找设备，直到找到或者超时
     */
    public void findDeviceWithRetry(final String deviceId,
                                    long timeout,
                                    final uSDKDeviceNetTypeConst netType,
                                    final ICallback<uSDKDevice> callback) {
        // Each attempt reports a timeout error when the device is absent and OK with the device
        // when it is present; RetryDo decides from these whether to try again within the timeout.
        new RetryDo<uSDKDevice>(timeout, RETRY_INTERVAL_MS) {
            @Override
            public void onceBegin(long timeHasGone) {
                final uSDKDevice device = DeviceFinder.getInstance().findDevice(deviceId, netType);
                if (device == null) {
                    onceEnd(new CommonResult<>(ErrorConst.ERR_USDK_TIMEOUT.toError()));
                } else {
                    final CommonResult<uSDKDevice> result = new CommonResult<>(ErrorConst.RET_USDK_OK.toError());
                    result.setData(device);
                    onceEnd(result);
                }
            }

            @Override
            public void finish(CommonResult<uSDKDevice> result) {
                if (callback == null) return;

                // Success needs both an OK error and a device, so anything else reaches onFailure
                // with the final error.
                if (result.getError().sameAs(ErrorConst.RET_USDK_OK) && result.getData() != null) {
                    callback.onSuccess(result.getData());
                } else {
                    callback.onFailure(result.getError());
                }
            }
        }.start();
    }

    public void bleUpdateRouterProgress(String deviceId) {
        // Looks for the device over its remote connection within a one-unit Deadline of 1000 and,
        // if found, pushes a fixed progress event to it; failure is only logged.
        findDeviceAsync(deviceId, new Deadline(1000), NET_REMOTE, "mqtt", new ICallback<DeviceWrapper>() {
            @Override
            public void onSuccess(DeviceWrapper wrapper) {
                if (wrapper.getDevice() != null) {
                    final RouterSsidPasswordEvent event = new RouterSsidPasswordEvent();
                    event.setProgress(3);
                    event.setState(1);
                    event.setStateCode(1000);
                    wrapper.getDevice().onUpdateProgress(event);
                }
            }

            @Override
            public void onFailure(uSDKError error) {
                uSDKLogger.d("bleUpdateRouterProgress find uSDKDevice error is %s", error.toString());
            }
        });
    }

    /**
     * One parked wait: the device or key it is matched by, the net type to poll for, when to give
     * up, whom to notify, and the error and protocol gathered by bind-result queries.
     */
    static class MapItemInfo {

        private String deviceId;
        private uSDKDeviceNetTypeConst netType;
        private Timeoutable timeout;
        private ICallback<DeviceWrapper> callback;
        private uSDKError sdkError;
        /**
         * 0 for local waits; for remote waits a value of 0 lets the cloud listener finish the
         * wait, and any other value leaves it to BindResultCallback.
         */
        private long bindCode;

        public static ICallback<DeviceWrapper> getCallback(MapItemInfo itemInfo) { return itemInfo.callback; }

        public static String getDeviceId(MapItemInfo itemInfo) { return itemInfo.deviceId; }

        public static Timeoutable getTimeout(MapItemInfo p) {
            return p.timeout;
        }

        public static uSDKDeviceNetTypeConst getNetType(MapItemInfo p) {
            return p.netType;
        }

        public static long getBindCodeOf(MapItemInfo task) { return task.bindCode; }

        public MapItemInfo(final String deviceId,
                           final uSDKDeviceNetTypeConst netType,
                           final Timeoutable timeout,
                           final long bindCode,
                           final ICallback<DeviceWrapper> callback) {
            this.deviceId = deviceId;
            this.netType = netType;
            this.timeout = timeout;
            this.bindCode = bindCode;
            this.callback = callback;
        }

        /**
         * Overwrites the id that finishItem polls for and returns the new value.
         */
        public static String setDeviceId2(MapItemInfo itemInfo, String deviceId) { return itemInfo.deviceId = deviceId; }

        public String getProtocol() { return protocol; }

        public uSDKError getSdkError() { return sdkError; }

        public void setSdkError(uSDKError sdkError) { this.sdkError = sdkError; }

        public void setProtocol(String protocol) { this.protocol = protocol; }

        public long getBindCode() { return bindCode; }

        public void setBindCode2(int bindCode) { this.bindCode = bindCode; }

        /**
         * Set by BindResultCallback and callFinish, and read as the device name when the wait
         * completes.
         */
        private String protocol;

        @Override
        public String toString() {
            return "MapItemInfo{" +
                    "deviceId='" + deviceId + '\'' +
                    ", netType=" + netType +
                    ", timeout=" + timeout +
                    ", callback=" + callback +
                    ", sdkError=" + sdkError +
                    ", prot='" + protocol + '\'' +
                    ", bindCode=" + bindCode +
                    '}';
        }
    }
}
