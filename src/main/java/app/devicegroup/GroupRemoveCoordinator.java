/*
 * Checks a request to remove member devices from a group device, then starts one RemoveDeviceTask
 * per member and combines their results into a single callback. Tasks start one second apart and
 * report back through onProgress, which counts successes and completions. Once the completed count
 * reaches the member count, finishIfAllDone reports success if at least one member succeeded and
 * an internal error otherwise, then resets state through stopOperation. A timer started with the
 * caller's timeout competes with this path: timeout() reports a timeout error and stops, and
 * progress that arrives once isTimeout() is true is dropped. The object's monitor guards
 * onProgress, finishIfAllDone and timeout, so the counters and callback are never changed by two
 * of them at once.
 */
package app.devicegroup;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.trace.api.TraceGroupMemDelHelper;
import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import app.binding.CloudControlService;
import app.cloud.ConnectState;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupRemoveCoordinator extends TimedOperation implements TimeoutAwareCallback {

    /**
     * Delay between task starts. Task i starts i * 1000 ms after the call, so 4 members start at
     * 0, 1000, 2000 and 3000 ms.
     */
    public static final int TASK_INTERVAL_MS = 1000;

    public uSDKDevice groupDevice;
    public List<uSDKDevice> devices;
    public IProgressCallback<uSDKDevice, Void> callback;
    /**
     * Number of members whose task reported RET_USDK_OK. It is compared against zero to pick the
     * final result.
     */
    public final AtomicInteger successCount = new AtomicInteger();
    /**
     * Number of members that reported any result. finishIfAllDone compares it with devices.size().
     */
    public final AtomicInteger completedCount = new AtomicInteger();
    /**
     * One helper per coordinator. It records the start and end of the whole removal, and each task
     * gets its own item from it.
     */
    public final TraceGroupMemDelHelper traceHelper = new TraceGroupMemDelHelper(null);

    public void removeFromGroup(uSDKDevice groupDevice, List<uSDKDevice> deviceList, int timeoutSec,
                                 IProgressCallback<uSDKDevice, Void> callback) {
        // The trace is recorded before validation, so rejected calls are traced too. groupDevice
        // must be non-null here.
        traceRemoveDevices(groupDevice.getDeviceId(), toDeviceIds(deviceList));

        if(!groupDevice.isGroup()) {
            uSDKError err = ErrorConst.ERR_USDK_IS_NOT_GROUP_DEVICE.toError();
            traceRemoveFailure(err);
            callback.onComplete(null, err);
            return;
        }

        // The accepted timeout runs from 30 to 1300 seconds inclusive. A value of 29 or 1301 is
        // rejected, and 30 is accepted.
        if(timeoutSec > 1300 || timeoutSec < 30) {
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            traceRemoveFailure(err);
            callback.onComplete(null, err);
            return;
        }

        if(ListUtil.isNullOrBlank(deviceList)){
            uSDKError err = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            // The rejection names the offending field so the caller can tell which parameter
            // failed.
            err.put("field", "deviceList");
            err.put("value", "[]");
            traceRemoveFailure(err);
            callback.onComplete(null, err);
            return;
        }

        if (CloudControlService.getInstance().getCloudState() != ConnectState.CONNECTED) {
            uSDKError err = ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError();
            traceRemoveFailure(err);
            callback.onComplete(null, err);
            return;
        }

        // The error is built once because the isStarted branch and the failed tryStart branch both
        // report it.
        uSDKError alreadyInvoked = ErrorConst.ERR_USDK_GROUP_IS_OPERATING.toError();
        // A second call while an operation is running is rejected here. tryStart below still
        // guards the gap between this check and the start.
        if (isStarted()) {
            traceRemoveFailure(alreadyInvoked);
            callback.onComplete(null, alreadyInvoked);
            return;
        }

        if (tryStart()) {
            // The fields are set only after tryStart succeeds, so a rejected call never overwrites
            // the state of a running operation. callback must be set before the timer starts,
            // because timeout() skips its work when callback is null.
            this.groupDevice = groupDevice;
            this.devices = deviceList;
            this.callback = callback;
            // The timer starts before any task, so the timeout covers the whole staggered fan-out.
            startTimer(timeoutSec);
            startRemoveTasks();
        } else {
            traceRemoveFailure(alreadyInvoked);
            callback.onComplete(null, alreadyInvoked);

            uSDKLogger.w("group remove: current object occur parallel invoked!");
        }
    }

    @Override
    public void stopOperation() {
        // The counters and callback are reset, but groupDevice and devices are kept. After a stop,
        // timeout() and traceRemoveFailure can still read them safely.
        super.stopOperation();
        successCount.set(0);
        completedCount.set(0);
        callback = null;
    }

    /**
     * This returns early until every member has reported. For example, with 3 members only the
     * third onProgress call goes further.
     */
    public final synchronized void finishIfAllDone() {
        if(completedCount.get() < devices.size()){
            return;
        }

        uSDKLogger.d("group remove: allCompleted");

        if(isTimeout()){
            uSDKLogger.w("group remove: Parallel task completed but already timeout!");
            return;
        }

        // A partial result still counts as success. With 1 of 3 members removed, the caller
        // receives RET_USDK_OK after the device list is refreshed.
        if(successCount.get() > 0) {
            // remove ok if at least one is success
            uSDKDeviceManager.getSingleInstance().refreshDeviceList(null);
            callback.onComplete(null, uSDKError.RET_USDK_OK);
            traceRemoveFailure(uSDKError.RET_USDK_OK);
        }
        else {
            uSDKError err = ErrorConst.ERR_INTERNAL.toError();
            callback.onComplete(null, err);
            traceRemoveFailure(err);
        }

        uSDKAsyncTask.execute(() -> {
            // The mesh element address of the group is sent as a decimal string.
            String groupMeshAddr = groupDevice.getBleMeshElementAddr() + "";
            MeshHttpRequestManager.getInstance().httpDelayReportUserGroup(null, groupDevice.getDeviceId(),
                    groupMeshAddr, null);
        }, 1L);

        // This runs after the callback, so a timer that fires later finds callback null and does
        // nothing.
        stopOperation();
    }

    public final void startRemoveTasks() {
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            // set interval time for each task
            RemoveDeviceTask task = new RemoveDeviceTask(groupDevice.getDeviceId(), groupDevice.getChannel(), devices.get(i), this);
            // Every task carries the group's mesh address. The tasks need it for the BLE mesh and
            // PLC-slave request fields.
            task.setGroupAddress(groupDevice.getBleMeshElementAddr());
            task.setMemDelItem(traceHelper.createMemDelItem());
            uSDKLogger.d("group remove: remove task = %s", task);
            // The first task runs at once, and the rest are delayed by their index times the
            // interval.
            if (i == 0) {
                uSDKAsyncTask.execute(task);
            } else {
                uSDKAsyncTask.execute(task, i * (long) TASK_INTERVAL_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Override
    public synchronized void timeout() {
        // A null callback means the operation has already finished or stopped, so a late timer has
        // nothing to report.
        if (callback == null) {
            return;
        }
        uSDKLogger.w("group remove: remove from group timeout!");

        uSDKError err = ErrorConst.ERR_USDK_TIMEOUT.toError();
        callback.onComplete(null, err);
        traceRemoveFailure(err);

        stopOperation();
    }

    @Override
    public synchronized void onProgress(uSDKDevice device, uSDKError err) {
        // Success means the error equals RET_USDK_OK. Any other value is counted only as a
        // completion.
        boolean isSuccess = uSDKError.RET_USDK_OK.equals(err);
        uSDKLogger.d("group remove: device: %s remove result: %s", device.getDeviceId(), isSuccess);

        // Results that arrive after the timeout are not counted, so finishIfAllDone is never
        // reached for them.
        if(isTimeout()) {
            uSDKLogger.w("group remove: add already timeout!");
            return;
        }

        if(isSuccess){
            successCount.incrementAndGet();
        }

        // The per-device result goes to the caller before the completion is counted.
        // finishIfAllDone then decides whether this was the last member.
        callback.onProgress(device, err);
        completedCount.incrementAndGet();
        finishIfAllDone();
    }

    // region trace
    public void traceRemoveDevices(String groupDeviceId, String[] deviceIds){
        traceHelper.rmDevsFromGroupSR(groupDeviceId, deviceIds);
    }

    public void traceRemoveFailure(uSDKError err){
        // The group id is empty when no groupDevice has been stored yet, as happens when a
        // rejected first call is traced.
        String groupId = "";
        if(groupDevice != null) {
            groupId = groupDevice.getDeviceId();
        }
        traceHelper.rmDevsFromGroupSS(err.getCode(), groupId);
    }
    // endregion
}
