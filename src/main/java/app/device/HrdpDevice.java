/*
 * Runs the "hrdp" control module as one shared instance that connects, disconnects and controls
 * devices through a native service. Connect and disconnect requests are first checked on the
 * caller's thread, then handed to a per-device thread of executor3 and sent under a lock on the
 * device's service object, with the device's operation-busy flag raised while the request waits.
 * Group membership is rebuilt from the mesh info of all devices and pushed to the native side as
 * JSON, and the groupIds list remembers which groups were already announced. A network observer
 * registered at construction asks for a native network refresh through a throttle, so bursts of
 * network changes collapse into one delayed refresh.
 */
package app.device;

import android.content.Context;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.net.NetworkMonitor;
import com.galdarix.library.common.thread.ConcurrentExecutor;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONArray;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.control.base.api.DeviceArgument;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.local.json.req.SubscribeProfileReq;
import com.galdarix.uhome.control.local.json.req.UnsubscribeProfileReq;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.HRDPDevModel;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.handler.RequestHandler;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;
import com.galdarix.uhome.usdk.base.thread.MessageCommunication;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;
import com.galdarix.uhome.usdk.base.utils.ErrorUtil;

import app.alarm.AbsControlDevice;
import app.alarm.NetworkQualityInfo;
import app.control.BaseControlService;
import app.localdevice.LocalHrdpDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class HrdpDevice extends BaseControlService
{
    /**
     * Action codes sent to the native side in group messages. recountGroupMember may swap the
     * requested code for another, depending on whether members were found and whether the group
     * was already announced.
     */
    public static final int ACTION_ADD    = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_UPDATE = 3;

    /**
     * Shared by all instances. connectDevice and disconnectDevice dispatch on it keyed by device
     * id, so the connect and disconnect tasks for one device are queued to the same key.
     */
    public static final ConcurrentExecutor executor3 = ConcurrentExecutor.getNewInstance(Math.max(8, 5));

    public HrdpNativeService nativeService;
    /**
     * Wraps nativeService.refreshNetwork so that network-change events only schedule a refresh, at
     * most one pending at a time.
     */
    public ThrottledRunnable refreshThrottle;
    /**
     * Read by writeAttribute and executeOperation each time they run, so a change affects later
     * requests only.
     */
    public static int requestTimeoutSec = 10; // hrdp 控制请求超时：10s
    /**
     * Read once when the singleton is built; changing it afterwards does not affect the existing
     * refreshThrottle.
     */
    public static long throttleIntervalMs = 1500;

    /**
     * Group ids already announced to the native side with an add. recountGroupMember uses it to
     * choose between add, update and delete, and it is the only code here that changes it.
     */
    public final ArrayList<String> groupIds;

    @Override
    public String getModuleName()
    {
        return "hrdp";
    }

    /**
     * The module counts as started exactly when the native service reports it is started; the
     * connect, disconnect and network paths all gate on this.
     */
    @Override
    public boolean isModuleStarted()
    {
        return nativeService.isStarted();
    }

    /**
     * Holder idiom: the instance is created on first access to this class, which also runs the
     * constructor's network registration.
     */
    public static class InstanceHolder{
        public static final HrdpDevice instance = new HrdpDevice();

        public static HrdpDevice getInstance(){
            return instance;
        }
    }

    public static HrdpDevice getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Private so that getInstance is the only way in. Construction needs SDKRuntime to already
     * hold a Context, because registerNetworkObserver reads it here.
     */
    private HrdpDevice()
    {
        this.nativeService = HrdpNativeService.getInstance();
        this.refreshThrottle = new ThrottledRunnable(()->{
            uSDKLogger.d("do refresh HRDP network");
            nativeService.refreshNetwork();
        }, throttleIntervalMs);

        this.groupIds = new ArrayList<>();

        // Registered once per instance; since the class is a singleton, the observer is added once
        // per process.
        this.registerNetworkObserver();
    }

    public final void registerNetworkObserver()
    {
        Context ctx = SDKRuntime.getInstance().getContext();
        // On every status change, a refresh is requested only if the module is started and the
        // network is available. Other changes are ignored, not queued.
        NetworkMonitor.getSingleInstance().addNetworkObserve(ctx, status->{
            if (this.isModuleStarted() && status.isAvailable()) {
                uSDKLogger.d("network changed, try refresh HRDP network");
                this.refreshThrottle.run();
            }
        });
    }

    /**
     * Public entry point for connecting. It rejects the call, in order, for: module not started,
     * unknown device, null model, and native not ready. Before the native check, an already
     * connected device that is not mid-operation gets OK without any request. For non-standard
     * models it also sends a profile subscription, then delegates to the overload below.
     */
    public void connectDevice(String devId, String uplusId, HRDPDevModel deviceModel, boolean needProperty, ISimpleCallback callback) {
        if (!isModuleStarted()) {
            uSDKLogger.d("%s connectDevice<%s>, but sdk isn't started.", "HRDP", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        // Looked up once, and this object is what the overload later compares against the current
        // registry entry.
        final AbsControlDevice cDevice = getDevice(devId);

        if (cDevice == null) {
            uSDKLogger.e("%s try to connect a not find device<id=%s>!!", "HRDP", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (deviceModel == null) {
            uSDKLogger.e("%s try to connect device<%s> deviceModel == null!", "HRDP", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_NOT_SUPPORT);
            return;
        }

        AtomicBoolean inSyncConnect = cDevice.getOperationBusy();

        // Fast path. It is skipped while the busy flag is set, so a caller arriving during a
        // running connect or disconnect goes on to the queued path instead of trusting a state
        // that may be changing.
        if (cDevice.isConnected() && !inSyncConnect.get()) {
            uSDKLogger.d("%s connect device id : %s, unSyn1 isConnected(%b), inSyncConnect(%b)  return ok",
                    "HRDP", cDevice.getDevId(), cDevice.isConnected(), inSyncConnect.get());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        if (!nativeService.isNativeReady()) {
            uSDKLogger.d("%s connectDevice<%s>, but native service isn't init success.", "HRDP", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }


        // Stored before any request is sent, so the flag is recorded even if the connect later
        // fails.
        cDevice.setPropertiesLoaded(needProperty);
        uSDKLogger.d("%s tryConnectDevice(%s,%s),deviceModel:%s", "HRDP", devId, uplusId, deviceModel.name());

        // The subscription is sent through the base native sender with a 5 second timeout. Its
        // response is only logged, so a failed subscription does not stop the connect.
        if (deviceModel != HRDPDevModel.DEVICE_MODEL_STD) {
            SubscribeProfileReq spreq = new SubscribeProfileReq();
            spreq.setDevId(devId);
            spreq.setUplusId(uplusId);
            spreq.setModule(getModuleName());
            spreq.setNativeSender(mSDKBaseNativeService);
            BusinessCenter.newInstance().sendRequest(spreq, 5, resp-> uSDKLogger.d("%s SubscribeProfileReq resp: %s", "HRDP", resp.toString()));
        }

        // The connect request itself goes through the HRDP native service, unlike the subscription
        // above.
        DeviceConnectReq hr_req = new DeviceConnectReq();
        hr_req.setModule(getModuleName());
        hr_req.setDevId(devId);
        hr_req.setNativeSender(nativeService);
        connectDevice(cDevice,hr_req,callback);
    }

    /**
     * Performs the actual connect. It runs the same "already connected" check three times: on the
     * caller's thread, again when the queued task starts, and once more inside the lock. A request
     * is sent only if the device is still not connected. Every path ends by invoking the callback
     * with a result code.
     */
    @Override
    public void connectDevice(AbsControlDevice cDevice, BasicReq req, ISimpleCallback callback) {
        if (cDevice == null) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        AtomicBoolean inSyncConnect = cDevice.getOperationBusy();

        if (cDevice.isConnected() && !inSyncConnect.get()) {
            uSDKLogger.d("%s connect connected device id : %s, unSyn return ok", "HRDP", cDevice.getDevId());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        // Work is queued per device id, so the caller's thread does not block while
        // sendRequestSync2 waits.
        executor3.dispatchToThread(cDevice.getDevId(), () -> {
            if (cDevice.isConnected() && !inSyncConnect.get()) {
                uSDKLogger.d("%s connect connected device id : %s, unSyn return ok", "HRDP", cDevice.getDevId());
                CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }

            // Serialises connect and disconnect on the same service device object. The busy flag
            // is raised inside the lock and cleared on every exit path below.
            synchronized (cDevice.getServiceDevice()) {
                inSyncConnect.set(true);

                // If the registry now holds a different object for this id, for example because
                // the device was removed and added again while the task waited, this stale object
                // is not connected and ERR_INTERNAL is reported.
                if (cDevice != getDevice(cDevice.getDevId())) {
                    inSyncConnect.set(false);
                    CallbackCaller.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
                    return;
                }

                if (cDevice.isConnected()) {
                    uSDKLogger.d("%s connect connected device id : %s, return ok", "HRDP", cDevice.getDevId());
                    inSyncConnect.set(false);
                    CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                    return;
                }

                long sTimestamp = System.currentTimeMillis();
                // Blocks this executor thread for up to getDefaultTimeout seconds; on timeout the
                // returned error is ERR_USDK_TIMEOUT.
                uSDKError error = sendRequestSync2(req, getDefaultTimeout());
                uSDKLogger.d("do connect device id:%s-cost:%d-requestSn:%d-module:%s-result:%s", cDevice.getDevId(), System.currentTimeMillis() - sTimestamp, req.getSn(), getModuleName(),error);

                // cDevice.connect is called whether or not the native request succeeded; only the
                // connected flag depends on the result.
                cDevice.connect(callback);
                if (error.getCode() == 0) {
                    cDevice.setConnected(true);
                }

                // The native error code is mapped through ErrorConst, so a code of 0 reaches the
                // caller as the matching success constant. The busy flag is cleared only after the
                // callback returns.
                CallbackCaller.simpleCallback(callback, ErrorConst.getErrorConstById(error.getCode()));
                inSyncConnect.set(false);
            }
        });
    }

    /**
     * Mirror of the public connect entry. When the module is not started, it only marks the device
     * disconnected and reports OK, without contacting the native side. For non-standard models it
     * sends a profile unsubscription before the disconnect request.
     */
    public void disconnectDevice(String devId, String uplusId, HRDPDevModel deviceModel, ISimpleCallback callback) {
        final AbsControlDevice cDevice = getDevice(devId);
        if (cDevice == null) {
            uSDKLogger.e("disconnect a not find device<id=%s>!!", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        if (deviceModel == null) {
            uSDKLogger.e("disconnect device<%s> deviceModel == null!", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_NOT_SUPPORT);
            return;
        }

        if (!isModuleStarted()) {
            cDevice.setConnected(false);
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        if (!nativeService.isNativeReady()) {
            uSDKLogger.d("%s disConnectDevice<%s>, but native service isn't init success.", "HRDP", devId);
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_MODULE_UNSTARTED);
            return;
        }

        AtomicBoolean inSyncConnect = cDevice.getOperationBusy();

        // A device that is already disconnected and not mid-operation gets OK at once, with no
        // unsubscribe or disconnect request.
        if (!cDevice.isConnected() && !inSyncConnect.get()) {
            uSDKLogger.d("disconnect device id : %s, unSyn 1 isConnected(%b), inSyncConnect(%b)  return ok",
                    cDevice.getDevId(), cDevice.isConnected(), inSyncConnect.get());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }


        uSDKLogger.d("%s disConnectDevice(%s),deviceModel:%s", cDevice.getDeviceType2(), devId, deviceModel.name());

        if (deviceModel != HRDPDevModel.DEVICE_MODEL_STD) {
            UnsubscribeProfileReq ureq = new UnsubscribeProfileReq();
            ureq.setDevId(devId);
            ureq.setUplusId(uplusId);
            ureq.setModule(getModuleName());
            ureq.setNativeSender(mSDKBaseNativeService);
            // As with subscription, the unsubscription response is only logged and does not affect
            // the disconnect outcome.
            BusinessCenter.newInstance().sendRequest(ureq, 5, resp-> uSDKLogger.d("%s UnSubscribeProfileReq resp: %s", "HRDP", resp.toString()));
        }

        final DeviceDisconnectReq hr_req = new DeviceDisconnectReq();
        hr_req.setModule(getModuleName());
        hr_req.setDevId(devId);
        hr_req.setNativeSender(nativeService);
        disconnectDevice(cDevice, hr_req, callback);
    }


    /**
     * Performs the actual disconnect, with the same three-stage check, lock and busy-flag handling
     * as the connect overload. Here the guard is "not connected".
     */
    @Override
    public void disconnectDevice(AbsControlDevice cDevice, BasicReq req, ISimpleCallback callback) {
        if (cDevice == null) {
            CallbackCaller.simpleCallback(callback, ErrorConst.ERR_USDK_DEVICE_NOT_FOUND);
            return;
        }

        AtomicBoolean inSyncConnect = cDevice.getOperationBusy();

        if (!cDevice.isConnected() && !inSyncConnect.get()) {
            uSDKLogger.d("disconnect disconnected device id : %s, unSyn return ok", cDevice.getDevId());
            CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
            return;
        }

        executor3.dispatchToThread(cDevice.getDevId(), () -> {


            if (!cDevice.isConnected() && !inSyncConnect.get()) {
                uSDKLogger.d("disconnect disconnected device id : %s, unSyn return ok", cDevice.getDevId());
                CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                return;
            }

            synchronized (cDevice.getServiceDevice()) {
                inSyncConnect.set(true);


                // Same stale-object guard as in connect: a replaced registry entry yields
                // ERR_INTERNAL and nothing is sent.
                if (cDevice != getDevice(cDevice.getDevId())) {
                    inSyncConnect.set(false);
                    CallbackCaller.simpleCallback(callback, ErrorConst.ERR_INTERNAL);
                    return;
                }

                if (!cDevice.isConnected()) {
                    uSDKLogger.d("disconnect disconnected device id : %s, return ok", cDevice.getDevId());
                    inSyncConnect.set(false);
                    CallbackCaller.simpleCallback(callback, ErrorConst.RET_USDK_OK);
                    return;
                }



                long sTimestamp = System.currentTimeMillis();
                // Uses a fixed 15 second wait instead of getDefaultTimeout, so a slow disconnect
                // blocks this device's queue for up to 15 seconds.
                uSDKError error = sendRequestSync2(req, 15);
                uSDKLogger.d("do disconnect end device id:%s-cost%d-request:%s-result:%s", cDevice.getDevId(), System.currentTimeMillis() - sTimestamp, req + "", error.getCode());

                // The callback receives the result before the connected flag and status are
                // updated. Code run inside the callback therefore still sees the device as
                // connected.
                cDevice.disconnect(callback);
                CallbackCaller.simpleCallback(callback, ErrorConst.getErrorConstById(error.getCode()));

                // Only a zero code updates local state. On failure, the device stays marked
                // connected with its previous status.
                if (error.getCode() == 0) {
                    cDevice.setConnected(false);
                    cDevice.setDeviceStatus(getModuleName(), DeviceStatus.STATUS_UNCONNECT, 0);
                }

                inSyncConnect.set(false);
            }
        });
    }


    /**
     * Runs the recount on the serial executor so that successive recounts, and their reads and
     * writes of groupIds, happen one after another.
     */
    public void recountGroupMemberAsync(String groupId, String line, int action, String traceId)
    {
        SerialExecutor.getInstance().dispatchToThread(()->recountGroupMember(groupId, line, action, traceId));

    }

    /**
     * Rebuilds one group's member list and sends it to the native side, then reconnects the group
     * device if needed. The requested action is only a hint. Example: action UPDATE for "g1" with
     * two matching devices and "g1" not in groupIds becomes ADD, and "g1" is added. Action DELETE,
     * or no matching devices, with "g1" in groupIds becomes DELETE and "g1" is removed. With no
     * members and "g1" unknown, nothing is sent.
     */
    public final void recountGroupMember(String groupId, String line, int action, String traceId)
    {
        // For a delete request, members are never gathered, so groupMembers stays empty and the
        // empty-list branch decides the outcome.
        boolean isGroup = ACTION_DELETE != action;

        JSONArray groupMembers = new JSONArray();

        if (isGroup) {
            List<AbsControlDevice> devs = getAllDevices();
            for (AbsControlDevice d : devs) {

                // Each device must have mesh info; membership is decided only by whether its user
                // groups contain this groupId.
                DeviceInfo.BleMeshInfo meshInfo = d.getUHomeDeviceInfo().getDeviceInfo().getBleMeshInfo();

                if (!meshInfo.getUserGroups().contains(groupId)) continue;

                // Each member entry carries only the device id and that device's mesh net id
                // address.
                groupMembers.add(JSON.parse("{\"deviceId\":\"" + d.getDevId() +"\", \"netIdAddr\":\"" + meshInfo.getNetIdAddr() +"\"}"));
            }
        }

        if (groupMembers.isEmpty()) {
            // Only a group that was announced before gets a delete message; deleting an unknown
            // group is a silent no-op.
            if (groupIds.contains(groupId)) {
                uSDKLogger.d("recountGroupMember<%s>, action(%d), but member is empty, change action to del(2)", groupId, action);
                action = ACTION_DELETE;
            } else {
                uSDKLogger.d("recountGroupMember<%s>, action(%d), but member is empty, directly return;", groupId, action);
                return;
            }
        } else {
            // Any non-empty member list becomes ADD the first time and UPDATE afterwards, whatever
            // action was passed in.
            if (!groupIds.contains(groupId)) {
                action = ACTION_ADD;
            } else {
                action = ACTION_UPDATE;
            }
        }

        // groupIds is updated before the message is posted, so a later recount already sees the
        // new state even if the native call has not run yet.
        if (action == ACTION_ADD) {
            groupIds.add(groupId);
        }

        if (action == ACTION_DELETE) {
            groupIds.remove(groupId);
        }

        final JSONObject msg = new JSONObject();
        // Each group message takes a fresh event number from RequestHandler as its sn.
        msg.put("sn", RequestHandler.getInstance().getEventNumber());

        JSONObject gActionJson = new JSONObject();
        // A null traceId is sent as an empty string, so the key is always present.
        gActionJson.put("traceId", traceId==null? "":traceId);
        gActionJson.put("action", action);

        JSONObject groupInfo = new JSONObject();
        groupInfo.put("groupId", groupId);
        // The line argument is sent as the group's own netIdAddr, next to the member entries built
        // above.
        groupInfo.put("netIdAddr", line);
        groupInfo.put("grpMemDevs", groupMembers);

        JSONArray groupInfos = new JSONArray();
        groupInfos.add(groupInfo);
        gActionJson.put("groupInfos", groupInfos);

        msg.put("data", gActionJson);

        // The native call runs later on the message-communication handler thread; its integer
        // return is only logged, so failures there do not reach the caller.
        MessageCommunication.newInstance().getHandler().post(() -> {
            String request = msg.toJSONString();
            uSDKLogger.d("request: %s, return: %d", request, nativeService.groupAddOrDel(request));
        });

        // The group is looked up as a device by its group id and cast to LocalHrdpDevice, so a
        // group registered here must be that type.
        final LocalHrdpDevice group = (LocalHrdpDevice) getDevice(groupId);
        if (group == null) {
            uSDKLogger.d("this device<%s> isn't exist or is deleted!", groupId);
            return;
        }
        // connectDevice(true) is asked for only when isConnected2() is true and isConnected() is false.
        // Its result is ignored.
        if (group.isConnected2()&& !group.isConnected()) {
            group.connectDevice(true, error->{

            });
        } else {
            uSDKLogger.d("device<%s> module<HRDP> isCare(%b) isConnected(%b)", group.getDevId(), group.isConnected2(), group.isConnected());
        }
    }

    /**
     * Returns false for an unknown id; otherwise it returns the device's own group flag.
     */
    public boolean isGroupDevice(String devId)
    {
        AbsControlDevice cDevice = getDevice(devId);

        if (cDevice == null) {
            uSDKLogger.d("query isGroupDev<%s>, but can't find the control device!");
            return false;
        }

        return cDevice.isGroup();
    }

    /**
     * Empty in this module: the callback is never invoked.
     */
    @Override
    public void queryDeviceState(String traceId, ISimpleCallback callback) {

    }

    /**
     * Group devices are skipped, so no property query is made for them; other devices use the base
     * behaviour.
     */
    @Override
    public void queryAllProperties(AbsControlDevice cDevice) {
        if (cDevice.isGroup()) {
            return;
        }
        super.queryAllProperties(cDevice);
    }

    /**
     * Same rule as for properties: alarms are queried only for non-group devices.
     */
    @Override
    public void queryAllAlarms(AbsControlDevice cDevice) {
        if (cDevice.isGroup()) {
            return ;
        }
        super.queryAllAlarms(cDevice);
    }

    /**
     * Empty in this module: the callback is never invoked.
     */
    @Override
    public void queryNetworkQuality(String devId, int timeout, Trace trace, ICallback<NetworkQualityInfo> callback) {

    }


    /**
     * Turns the asynchronous BusinessCenter request into a blocking call, waiting up to timeOutSec
     * seconds.
     */
    private uSDKError sendRequestSync2(BasicReq req, int timeOutSec) {
        final CountDownLatch latch = new CountDownLatch(1);

        // Starts as the timeout error, so if no response arrives in time, or the wait is
        // interrupted, that is what gets returned.
        final uSDKError[] error = {ErrorConst.ERR_USDK_TIMEOUT.toError()};

        // The response handler replaces the result and releases the waiting thread; it is given
        // the same timeout as the wait below.
        BusinessCenter.newInstance().sendRequest(req, timeOutSec, resp -> {
            error[0] = ErrorUtil.resp2Error(resp);

            latch.countDown();
        });

        try {
            // The await returns false when the time runs out; it is only logged, since the preset
            // timeout error already covers that case.
            boolean leftCount = latch.await(timeOutSec, TimeUnit.SECONDS);
            uSDKLogger.d("%s syncSendReq await count reached zero ? %s", "HRDP", leftCount);
        } catch (InterruptedException e) {
            uSDKLogger.e("%s get excp %s !", "HRDP", e);
            // Restores the interrupt flag so code further up this thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }

        return error[0];
    }

    /**
     * Delays a task by intervalMs and drops any runs requested while one is already scheduled.
     * Example with a 1500 ms interval: three calls within a second schedule one execution about
     * 1500 ms after the first call.
     */
    public static class ThrottledRunnable implements Runnable
    {
        public final Runnable task;
        public final long intervalMs;
        public final AtomicBoolean pending;

        public ThrottledRunnable(Runnable task, long timeoutMS)
        {
            // A zero interval is allowed and means the task is scheduled with no delay, but extra
            // calls are still dropped while it is pending.
            if (task == null || timeoutMS < 0) throw new IllegalArgumentException("ThrottledRunnable constructor params invalid!") ;
            this.task = task;
            this.intervalMs = timeoutMS;
            this.pending = new AtomicBoolean(false);
        }

        @Override
        public void run()
        {
            // only one delayed run may be pending at a time
            if (!this.pending.compareAndSet(false, true)) return;

            uSDKAsyncTask.execute(()->{
                // Pending is cleared before the task runs, so a call made during the task
                // schedules a new run instead of being lost.
                pending.set(false);
                task.run();
            }, intervalMs, TimeUnit.MILLISECONDS);
        }

    }

    @Override
    public void readAttribute(String devId,
                                 String uplusId,
                                 List<Integer> profileIds,
                                 String module,
                                 int msgId,
                                 Trace trace,
                                 ICallback<String> callback) {

    }

    /**
     * Fails fast with ERR_MODULE_UNSTARTED when the native side is not ready; otherwise it
     * delegates to the base write using requestTimeoutSec. msgId is not passed on.
     */
    @Override
    public void writeAttribute(String devId,
                                  String uplusId,
                                  List<Integer> profileIds,
                                  String module,
                                  String data,
                                  int msgId,
                                  Trace trace,
                                  ICallback<Void> callback)
    {
        if (!nativeService.isNativeReady()) {
            uSDKLogger.d("%s writeDeviceAttribute<%s>, but native service isn't init success.", "HRDP", devId);
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        writeDeviceAttribute(nativeService, devId, uplusId, profileIds, module, data, requestTimeoutSec, trace, callback);
    }

    /**
     * Same readiness check as writeAttribute, then delegates to the base operation helper with
     * requestTimeoutSec.
     */
    @Override
    public void executeOperation(String devId,
                                    String uplusId,
                                    List<Integer> profileIds,
                                    String module,
                                    List<? extends DeviceArgument> args,
                                    int msgId,
                                    Trace trace,
                                    String traceId,
                                    ICallback<Void> callback) {
        if (!nativeService.isNativeReady()) {
            uSDKLogger.d("%s execDeviceOperation<%s>, but native service isn't init success.", "HRDP", devId);
            CallbackCaller.failure(callback, ErrorConst.ERR_MODULE_UNSTARTED.toError());
            return;
        }

        doExecuteOperation(nativeService, devId, uplusId, profileIds, module, args, requestTimeoutSec, trace, traceId, callback);
    }

    /**
     * Unlike the other control methods, this one does not check native readiness first and
     * forwards msgId to the base helper.
     */
    @Override
    public void executeOperationForResult(String devId,
                                             String uplusId,
                                             List<Integer> profileIds,
                                             String module,
                                             List<? extends DeviceArgument> args,
                                             int msgId,
                                             Trace trace,
                                             String traceId,
                                             ICallback<String> callback) {

        doExecuteOperationForResult(nativeService, devId, uplusId, profileIds, module, args, msgId, trace, traceId, callback);


    }

    @Override
    public DeviceOperReq newOperReq() {
        return super.newOperReq();
    }

    @Override
    public DeviceAttrWriteReq newAttrWriteReq() {
        return super.newAttrWriteReq();
    }

}
