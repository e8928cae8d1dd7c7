/*
 * Moves a list of mesh sub-devices to a new gateway one at a time and reports one overall result.
 * start fetches the sub-net info for the mesh id over HTTP. It then queues one change task per
 * device plus a final summary task in a TaskQueue, and each device task advances the queue when
 * its device finishes, whether it succeeded or not. Per device, SubDeviceGatewayChange subscribes
 * to the mesh, saves the new gateway value to the cloud and sends the sub-net's net key and index
 * over the device's mesh channel; on failure it restores the cloud's previous value. Per-device
 * status is sent as it happens, and all steps share one deadline set in start.
 */
package com.galdarix.uhome.usdk.api;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.UIPoster;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import app.alarm.AbsControlDevice;
import app.device.session.DeviceDiscovery;
import app.localdevice.BleMeshDevice;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.mesh.http.SubNetInfo;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MeshGatewayChanger {

    /**
     * Wraps the caller's callback so every event is posted through UIPoster and only the first
     * onSuccess or onFailure reaches the delegate. Later outcomes are dropped, such as the timeout
     * failure scheduled in start that still fires after a successful run.
     */
    public static class GatewayCallbackPoster implements IChangeMeshGatewayCallback {

        public IChangeMeshGatewayCallback delegate;

        public Runnable onDone;

        /**
         * Checked and set inside the posted runnable rather than at call time, so a second outcome
         * posted before the first has run is still dropped when its turn comes.
         */
        public boolean done;

        public GatewayCallbackPoster(IChangeMeshGatewayCallback delegate) {
            this.delegate = delegate;
        }

        public GatewayCallbackPoster(IChangeMeshGatewayCallback delegate, Runnable onDone) {
            this.delegate = delegate;
            this.onDone = onDone;
            this.done = false;
        }

        @Override
        public void onSuccess(Void aVoid) {
            // With no delegate nothing is posted, done stays false and onDone never runs.
            if(delegate == null) {
                return;
            }
            UIPoster.getInstance().post(()->{
                if (done) {
                    return;
                }
                done = true;
                // onDone runs before the delegate hears the result.
                if (onDone != null) {
                    onDone.run();
                }
                delegate.onSuccess(aVoid);
            });
        }

        @Override
        public void notifyOneSubDeviceStatus(String deviceId, Status status) {
            if (delegate == null) {
                return;
            }
            // Status updates are not gated by done, so they are still forwarded after the overall
            // result has been delivered.
            UIPoster.getInstance().post(()-> delegate.notifyOneSubDeviceStatus(deviceId, status));
        }

        @Override
        public void onFailure(uSDKError error) {
            if(delegate == null) {
                return;
            }
            UIPoster.getInstance().post(()->{
                if (done) {
                    return;
                }
                done = true;
                if (onDone != null) {
                    onDone.run();
                }
                delegate.onFailure(error);
            });
        }
    }

    /**
     * Runs queued Runnables one at a time in insertion order. Nothing advances on its own: each
     * task must end by calling runNext, or the tasks behind it never start.
     */
    public static class TaskQueue {

        public final ArrayDeque<Runnable> pending = new ArrayDeque<>();

        public Runnable running;

        /**
         * Takes the head of the queue and runs it on uSDKAsyncTask; on an empty queue running
         * becomes null and nothing starts.
         */
        public synchronized void runNext() {
            running = pending.poll();
            if (running != null) {
                uSDKAsyncTask.execute(running);
            }
        }

        public synchronized void enqueue(Runnable runnable) {
            pending.offer(runnable);
        }

        /**
         * Starts the head of the queue, which is not necessarily the runnable just added. In
         * changeAllDevices the device tasks were enqueued first, so this starts the first device
         * and the summary task runs last.
         */
        public synchronized void submit(Runnable runnable) {
            enqueue(runnable);
            runNext();
        }
    }

    public static long TIMEOUT_MS = 60 * 1000;

    /**
     * The steps apply this limit differently. Subscribe and cloud submit compare the count after
     * incrementing it with >=, which allows three subscribe attempts and two submit requests.
     * Gateway add compares the count before incrementing it with >, which allows four sends.
     */
    public static int MAX_RETRY_COUNT = 3;

    /**
     * Delay before every retry of subscribe, cloud submit and gateway add, and before the rollback
     * submit.
     */
    public static long RETRY_DELAY_MS = 500;

    public static String LOG_PREFIX = "mesh gateway change:";

    public IChangeMeshGatewayCallback callback;

    public List<uSDKDevice> devices;

    public long startTime;

    /**
     * Holds the value passed to start; isTimeout multiplies it by 1000 and the timeout task
     * schedules it in seconds, so it is a count of seconds.
     */
    public int timeoutSeconds;

    /**
     * Reset to 0 by start and raised by each SubDeviceGatewayChange that reaches onSuccess; the
     * summary task compares it with the device count.
     */
    public int successCount;

    public TaskQueue taskQueue;

    /**
     * Filled by the sub-net request in start before any device task is queued; addToNewGateway
     * reads the net key and index from it.
     */
    public SubNetInfo subNetInfo;

    public String meshId;

    /**
     * True once more than timeoutSeconds seconds have passed since start. For example, started at
     * 1,000,000 ms with 60, it turns true after 1,060,000 ms.
     */
    public boolean isTimeout() {
        return startTime + timeoutSeconds * 1000 < System.currentTimeMillis();
    }

    public void start(List<uSDKDevice> devices, String mesgId, int timeoutMS, IChangeMeshGatewayCallback callback) {

        // The deadline starts here, before the sub-net request, so the request time counts against
        // the timeout.
        startTime = System.currentTimeMillis();
        timeoutSeconds = timeoutMS;
        // The wrapper keeps the timeout failure scheduled at the end of start and the final result
        // from both reaching the caller.
        this.callback = new GatewayCallbackPoster(callback);
        this.meshId = mesgId;
        this.devices = devices;
        taskQueue = new TaskQueue();
        successCount = 0;

        // sub net info
        MeshHttpRequestManager.getInstance().httpGetSubNetInfo(null, mesgId, new ICallback<SubNetInfo>() {
            @Override
            public void onSuccess(SubNetInfo data) {
                // Stored before changeAllDevices is scheduled, because every device's gateway add
                // reads the net key from it.
                subNetInfo = data;
                uSDKLogger.d(getLogPrefix() + "get sub net info success +" + subNetInfo);

                // change one by one
                uSDKAsyncTask.execute(()->changeAllDevices());
            }

            @Override
            public void onFailure(uSDKError error) {
                // A failed sub-net request ends the whole run at once; no device task is queued.
                getCallback(MeshGatewayChanger.this).onFailure(error);
            }
        });

        // timeout
        uSDKAsyncTask.execute(()-> this.callback.onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError()), timeoutMS, TimeUnit.SECONDS);
    }

    public void changeAllDevices() {

        // All device tasks are enqueued before submit starts the queue, so the summary runs last.
        // With an empty list only the summary runs, and 0 == 0 reports success.
        uSDKLogger.d(LOG_PREFIX + "start change all sub device gateway size:" + devices.size());

        for (uSDKDevice device : devices) {
            taskQueue.enqueue(()-> MeshGatewayChanger.this.changeSubDevice(device));
        }

        taskQueue.submit(()-> {
            uSDKLogger.d(LOG_PREFIX + "over all %d device to change gateway %d success", devices.size(), successCount);
            if (successCount == devices.size()) {
                callback.onSuccess(null);
            } else {
                // For example, 3 devices with 2 successes fail with the reason "all 3 device to
                // change gateway but 2 success".
                uSDKError error = ErrorConst.ERR_INTERNAL.toError();
                error.setFailureReason("all " + devices.size() + " device to change gateway but " + successCount + " success");
                callback.onFailure(error);
            }
        });
    }

    public void changeSubDevice(uSDKDevice device) {

        // On timeout this returns without calling runNext, so the remaining devices and the
        // summary never run, and the failure scheduled in start reports the outcome.
        if (isTimeout()) {
            uSDKLogger.d(LOG_PREFIX + "change one sub device<%s> bug timeout", device.getDeviceId());
            return;
        }

        uSDKLogger.d(LOG_PREFIX + "change one sub device<%s> start", device.getDeviceId());

        // 1. subscribe mesh

        // 2. submit2Cloud 3. add 2 new gateway

        // 4. unsubscribeMesh
        new SubDeviceGatewayChange(device, meshId, new ICallback<Void>() {
            // Either outcome advances the queue, so one device's failure does not stop the others.
            @Override
            public void onSuccess(Void aVoid) {
                getTaskQueue(MeshGatewayChanger.this).runNext();
            }

            @Override
            public void onFailure(uSDKError error) {
                getTaskQueue(MeshGatewayChanger.this).runNext();
            }
        }).start();
    }

    /**
     * Drives one device through subscribe, cloud submit and gateway add. Each step retries after
     * RETRY_DELAY_MS up to its own limit, then calls this object's onFailure. Its callback field
     * shadows the outer one and only advances the queue, while status goes to the outer callback
     * via getCallback.
     */
    public class SubDeviceGatewayChange implements ICallback<Void> {

        public String logTag;

        public uSDKDevice device;

        /**
         * The value saved to the cloud for this device; changeSubDevice passes the mesh id.
         */
        public String newGatewayInfo;

        /**
         * Set from the cloud's retInfo after a successful submit; once it is non-empty, onFailure
         * sends it back to the cloud.
         */
        public String rollbackGateway;

        /**
         * Shared by the subscribe and cloud submit steps, and reset to 0 when subscribe succeeds
         * and when a submit succeeds.
         */
        public int cloudRetryCount;

        public int addRetryCount;

        public uSDKError cloudError;

        public uSDKError addError;

        /**
         * Lets onSuccess and onFailure act once per device; whichever runs first under this
         * object's lock sets it.
         */
        public boolean finished;

        public ICallback<Void> callback;

        /**
         * Set only after subscribeMesh succeeds, so only subscribed devices are unsubscribed at
         * the end.
         */
        public boolean subscribed;

        public final void notifyStatus(IChangeMeshGatewayCallback.Status status) {
            // Status goes to the run's posting wrapper, not to this object's callback field.
            uSDKLogger.d(logTag + "one device %s notify to %s", device.getDeviceId(), status);
            getCallback(MeshGatewayChanger.this).notifyOneSubDeviceStatus(device.getDeviceId(), status);
        }

        /**
         * @param device sub device to change mesh gateway
         * @param newGatewayInfo meshId
         * @param callback result callback
         */
        public SubDeviceGatewayChange(uSDKDevice device, String newGatewayInfo, ICallback<Void> callback) {
            logTag = getLogPrefix();
            this.device = device;
            this.newGatewayInfo = newGatewayInfo;
            this.cloudRetryCount = 0;
            this.addRetryCount = 0;
            this.callback = callback;
            this.finished = false;
            this.subscribed = false;
        }

        public void start() {

            // A null device fails straight away; onFailure still advances the queue.
            if (device == null) {
                uSDKLogger.d(logTag + "start one device change mesh gateway,but with null subDevice");
                onFailure(ErrorConst.ERR_INTERNAL.toError());
                return;
            }

            // The device id is appended only after the null check, so later log lines carry it.
            logTag += device.getDeviceId() + "::";

            uSDKLogger.d(logTag + "start one device change mesh gateway:" + device.getDeviceId());

            if (isTimeout()) {
                uSDKLogger.d(logTag + "start one device change mesh gateway:%s but timeout", device.getDeviceId());
                notifyStatus(IChangeMeshGatewayCallback.Status.CHANGE_SUBNET_FAIL);
                onFailure(ErrorConst.ERR_INTERNAL.toError());
                return;
            }

            notifyStatus(IChangeMeshGatewayCallback.Status.CONNECTING);

            // 1. subscribe mesh ~
            subscribeMesh();
        }

        public void subscribeMesh() {
            device.subscribeMesh(new ICallback<Void>() {
                @Override
                public void onSuccess(Void v) {

                    notifyStatus(IChangeMeshGatewayCallback.Status.CONNECT_SUCCESS);
                    uSDKLogger.d(logTag + "subscribeMesh success");
                    // Resets the counter so the cloud submit step gets its own attempts.
                    cloudRetryCount = 0;

                    subscribed = true;
                    // 2. submit to yun ~
                    uSDKAsyncTask.execute(() -> startSubmit());
                }

                @Override
                public void onFailure(uSDKError error) {

                    uSDKLogger.d(logTag + "start one device change mesh gateway:%s , retry count:but subscribe fail: %s, retry count: ", device.getDeviceId(), cloudRetryCount, error);
                    // The counter starts at 0, so failures 1 and 2 schedule a delayed retry and
                    // the third gives up: three subscribe attempts in all.
                    int tryCount = ++cloudRetryCount;
                    if (tryCount >= MAX_RETRY_COUNT) {
                        updateStatus(IChangeMeshGatewayCallback.Status.CHANGE_SUBNET_FAIL);
                        SubDeviceGatewayChange.this.onFailure(error);
                    } else {
                        uSDKAsyncTask.execute(() -> subscribeMesh(), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
                    }
                }
            });
        }

        public void startSubmit() {
            submitToCloud(false);
        }

        public void submitToCloud(boolean rollback) {

            // A rollback ignores the deadline, so the previous gateway value is restored even
            // after the run has timed out.
            if (isTimeout() && !rollback) {

                onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
                uSDKLogger.d(logTag + "submit2Cloud but timeout");
                notifyStatus(IChangeMeshGatewayCallback.Status.CHANGE_SUBNET_FAIL);
                return;
            }

            // Counted before sending. From 0, calls 1 and 2 send a request and call 3 gives up, so
            // each submit step makes two requests.
            int subIndex = ++cloudRetryCount;
            if (subIndex >= MAX_RETRY_COUNT) {

                // A rollback that runs out of attempts only logs, because this object has already
                // finished.
                if (rollback) {
                    uSDKLogger.w(logTag + "submit2Cloud rollback retry 3 time failure: %s", cloudError);
                } else {
                    // Reports the last recorded cloud error, or an internal error when none was
                    // recorded.
                    uSDKError dstErr = cloudError;
                    if (dstErr == null) {
                        dstErr = ErrorConst.ERR_INTERNAL.toError();
                    }
                    onFailure(dstErr);
                    uSDKLogger.d(logTag + "submit2Cloud retry 3 time so callback failure %s", dstErr);
                    notifyStatus(IChangeMeshGatewayCallback.Status.CHANGE_SUBNET_FAIL);
                }

            } else {

                // A rollback sends back the value the cloud returned on the earlier successful
                // submit.
                String gatewayInfo = rollback ? rollbackGateway : newGatewayInfo;
                uSDKLogger.d(logTag + "submit2Cloud once start, rollback: %b, gateway: %s", rollback, gatewayInfo);
                // 2. submit2Cloud ~
                MeshHttpRequestManager.getInstance().httpSaveGatewayInfo(null, device.getDeviceId(), gatewayInfo, new ICallback<String>() {
                    @Override
                    public void onSuccess(String data) {

                        uSDKLogger.d(logTag + "submit2Cloud once success:" + data);
                        JSONObject object = JSON.parseObject(data);
                        // Only retCode "00000", compared without case, counts as success; any
                        // other code is retried like a transport failure.
                        if ("00000".equalsIgnoreCase(object.getString("retCode"))) {

                            // A successful rollback stops here without touching the counter or any
                            // callback.
                            if (rollback) {
                                uSDKLogger.d(logTag + "submit2Cloud rollback success");
                                return;
                            }

                            // Keeping retInfo means a later failure of this device restores it in
                            // the cloud.
                            rollbackGateway = object.getString("retInfo");
                            cloudRetryCount = 0;

                            // 3. add to the new gateway to verify ~
                            uSDKAsyncTask.execute(() -> {
                                addToGateway(data);
                            });

                        } else {
                            uSDKLogger.d(logTag + "submit2Cloud once failure, response retCode: " + object.getString("retCode"));
                            cloudError = ErrorConst.ERR_INTERNAL.toError();

                            // delay retry
                            uSDKAsyncTask.execute(() -> submitToCloud(rollback), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
                        }
                    }

                    @Override
                    public void onFailure(uSDKError error) {

                        uSDKLogger.d(logTag + "submit2Cloud once failure " + error);
                        cloudError = error;

                        // delay retry
                        uSDKAsyncTask.execute(() -> submitToCloud(rollback), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
                    }
                });
            }
        }

        /**
         * Both branches end in addToNewGateway; the response text decides nothing further.
         */
        public final void addToGateway(String data) {

            String gatewayInfo = data;

            if (gatewayInfo == null || TextUtils.isEmpty(gatewayInfo)) {
                addToNewGateway();
            } else {
                retryAddToGateway(gatewayInfo);
            }
        }

        public final void retryAddToGateway(String data) {
            addToNewGateway();
        }

        public final void addToNewGateway() {

            // The deadline is checked before every attempt, including retries.
            if (isTimeout()) {

                onFailure(ErrorConst.ERR_USDK_TIMEOUT.toError());
                uSDKLogger.d(logTag + "add2NewGateway but timeout");
                return;
            }

            // Counted after reading. Values 0 to 3 send, so there are up to four attempts; the
            // fifth call sees 4 and reports addError or an internal error.
            int subIndex = addRetryCount++;
            if (subIndex > MAX_RETRY_COUNT) {

                // retries used up, so callback failure
                uSDKError dstErr = addError;
                if (dstErr == null) {
                    dstErr = ErrorConst.ERR_INTERNAL.toError();
                }
                onFailure(dstErr);
                uSDKLogger.d(logTag + "add2NewGateway retry 3 time so callback failure %s", dstErr);
                notifyStatus(IChangeMeshGatewayCallback.Status.CHANGE_SUBNET_FAIL);
            } else {

                uSDKLogger.d(logTag + "add2NewGateway start ");
                // 3. add to new Gateway to verify ~
                addGatewayToMesh(subNetInfo.getNetKey(), subNetInfo.getNetIndex(), new ICallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The success status is sent before onSuccess, which then unsubscribes and
                        // counts the device.
                        updateStatus(IChangeMeshGatewayCallback.Status.CHANGE_SUBNET_SUCCESS);
                        SubDeviceGatewayChange.this.onSuccess(null);
                    }

                    @Override
                    public void onFailure(uSDKError error) {
                        // The last failure is kept so that the final give-up reports it.
                        addError = error;
                        uSDKAsyncTask.execute(() -> retryAddToNewGateway(), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
                    }
                });
            }
        }

        void updateStatus(IChangeMeshGatewayCallback.Status status) {
            notifyStatus(status);
        }

        private void retryAddToNewGateway() {
            addToNewGateway();
        }

        public final void addGatewayToMesh(String netKey, int netKeyIndex, ICallback<Void> callback) {

            // Uses the device's mesh-net-type channel; without one this fails, and addToNewGateway
            // keeps retrying until its limit.
            AbsControlDevice meshDevice = device.getDeviceByNetType(uSDKDeviceNetTypeConst.NET_MESH);
            if (meshDevice == null) {
                uSDKLogger.d(logTag + "%s add2NewGateway but mesh pass not find", device.getDeviceId());
                callback.onFailure(ErrorConst.ERR_INTERNAL.toError());
                return;
            }

            DeviceDiscovery discovery = uSDKDeviceManager.getSingleInstance().getMeshHandler();
            // Logs the channel status and the mesh handler's retry count, or -1 without a handler.
            // The channel is then cast to BleMeshDevice to send the net key and index.
            uSDKLogger.d(logTag + "add2NewGateway device status=%s current proxy:%d", meshDevice.getStatus(), discovery == null ? -1 : discovery.getRetryCount());
            ((BleMeshDevice)meshDevice).sendMeshData(netKey, netKeyIndex, callback);
        }

        @Override
        public synchronized void onSuccess(Void aVoid) {

            // Later completions are ignored, such as a retry that hits the deadline after the
            // result is known.
            if (finished) {
                return;
            }
            finished = true;

            if (subscribed) {
                device.unsubscribeMesh(null);
            }

            // Raises the outer count before advancing the queue, so the summary task, which runs
            // after every device, sees the final value.
            successCount++;
            callback.onSuccess(aVoid);
        }

        @Override
        public synchronized void onFailure(uSDKError error) {

            if (finished) {
                return;
            }

            // A rollback is scheduled only if a cloud submit had succeeded. It runs after this
            // method returns and, since finished is set, never reaches the callbacks.
            if (!TextUtils.isEmpty(rollbackGateway)) {

                uSDKLogger.d(logTag + " rollback to the mesh proxy original gateway!");

                // 5. change gateway back
                uSDKAsyncTask.execute(() -> submitToCloud(true), RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
            }
            finished = true;

            if (subscribed) {
                device.unsubscribeMesh(null);
            }

            callback.onFailure(error);
        }
    }

    public static String getLogPrefix() {
        return LOG_PREFIX;
    }

    public static long getRetryDelayMs() {
        return RETRY_DELAY_MS;
    }

    public static int getMaxRetryCount() {
        return MAX_RETRY_COUNT;
    }

    /**
     * Returns the value it stores.
     */
    public static SubNetInfo setSubNetInfo(MeshGatewayChanger dst, SubNetInfo src) {
        dst.subNetInfo = src;
        return src;
    }

    public static SubNetInfo getSubNetInfo(MeshGatewayChanger dst) {
        return dst.subNetInfo;
    }

    /**
     * Returns the count before the increment.
     */
    public static int incrementSuccessCount(MeshGatewayChanger dst) {
        return dst.successCount++;
    }

    /**
     * Lets the inner callbacks reach the run's posting wrapper despite the shadowing callback
     * field.
     */
    public static IChangeMeshGatewayCallback getCallback(MeshGatewayChanger dst) {
        return dst.callback;
    }

    public static TaskQueue getTaskQueue(MeshGatewayChanger dst) {
        return dst.taskQueue;
    }
}
