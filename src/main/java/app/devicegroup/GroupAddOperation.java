/*
 * Runs one operation that adds members to a group. start validates the request, claims the
 * single-run flag, arms the timer and schedules one AddDeviceToGroupTask per member. Each task
 * reports through onProgress, which forwards the result to the caller and counts successes and
 * completions. checkCompletion finishes once every member has reported, and timeout finishes early
 * if the timer fires first. Both finishes call stopOperation, which nulls progressCallback so
 * later results are dropped.
 */
package app.devicegroup;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.mesh.http.MeshHttpRequestManager;
import com.galdarix.uhome.trace.api.TraceGroupMemAddHelper;
import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.binding.CloudControlService;
import app.cloud.ConnectState;

public class GroupAddOperation extends TimedOperation implements TimeoutAwareCallback {

    public static final int MAX_PARALLEL_DEVICES = 10;

    public final AtomicInteger successCount = new AtomicInteger();
    public final AtomicInteger completedCount = new AtomicInteger();

    public uSDKDevice groupDevice;
    public List<uSDKDevice> subDevices;
    public IProgressCallback<uSDKDevice, Void> progressCallback;

    public final TraceGroupMemAddHelper traceHelper = new TraceGroupMemAddHelper(null);

    public void start(uSDKDevice device,
                      List<uSDKDevice> subDevices,
                      int timeout,
                      IProgressCallback<uSDKDevice, Void> progressCallback) {
        uSDKError uSDKError;
        // The request is traced before validation, so rejected calls are traced too.
        addDevicesToGroup(device.getDeviceId(), TimedOperation.toDeviceIds(subDevices));
        if (!device.isGroup()) {
            uSDKError = ErrorConst.ERR_USDK_IS_NOT_GROUP_DEVICE.toError();
            // groupDevice is assigned only on a successful start, so rejection traces use an empty
            // group id or one left from an earlier run; the caller is told directly because
            // this.progressCallback is not set yet.
            reportResult(uSDKError);
            progressCallback.onComplete(null, uSDKError);

        } else if ((timeout > 1300) || (timeout < 30)) {
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            reportResult(uSDKError);
            progressCallback.onComplete(null, uSDKError);

        } else if (ListUtil.isNullOrBlank(subDevices)) {
            uSDKError = ErrorConst.ERR_USDK_INVALID_PARAM.toError();
            uSDKError.put("field", "deviceList");
            uSDKError.put("value", "[]");
            reportResult(uSDKError);
            progressCallback.onComplete(null, uSDKError);

        } else if (CloudControlService.getInstance().getCloudState() != ConnectState.CONNECTED) {
            uSDKError = ErrorConst.ERR_USDK_CLOUD_OFFLINE.toError();
            reportResult(uSDKError);
            progressCallback.onComplete(null, uSDKError);

        } else if (isStarted()) {
            uSDKError = ErrorConst.ERR_USDK_GROUP_IS_OPERATING.toError();
            reportResult(uSDKError);
            progressCallback.onComplete(null, uSDKError);

        } else if (tryStart()) {
            // Fields are set before the timer and the tasks start so that their callbacks see
            // them.
            groupDevice = device;
            this.subDevices = subDevices;
            this.progressCallback = progressCallback;
            startTimer(timeout);
            launchTasks();

        } else { // Another thread started the operation concurrently.
            uSDKLogger.w("group add: current object occur parallel invoked!");
            uSDKError = ErrorConst.ERR_USDK_GROUP_IS_OPERATING.toError();
            reportResult(uSDKError);
            progressCallback.onComplete(null, uSDKError);
        }
    }

    @Override
    public void stopOperation() {
        super.stopOperation();

        completedCount.set(0);
        successCount.set(0);
        progressCallback = null;
    }

    public final void checkCompletion() {
        // Waits until every member has reported; with 3 members, only the third onProgress call
        // gets past this check.
        if (completedCount.get() < subDevices.size()) return;

        uSDKLogger.d("group add: allCompleted");
        if (isTimeout()) {
            uSDKLogger.w("group add: Parallel task completed but already timeout!");
            return;
        }

        // Partial success counts as success: 1 of 4 members added gives RET_USDK_OK, and only zero
        // successes gives a cloud error.
        if (successCount.get() > 0) {
            // 有成功直接返回成功
            uSDKError error = uSDKError.RET_USDK_OK;
            onComplete(null, error);
            uSDKDeviceManager.getSingleInstance().refreshDeviceList(null);
        } else {
            uSDKError error = ErrorConst.ERR_USDK_CLOUD_COMMON_ERROR.toError();
            onComplete(null, error);
        }
        // Runs for both outcomes; groupDevice is not cleared by stopOperation, so the deferred
        // report can still read its id and element address.
        uSDKAsyncTask.execute(() -> {
            String elementAddr = "" + groupDevice.getBleMeshElementAddr();
            MeshHttpRequestManager.getInstance().httpDelayReportUserGroup(null, groupDevice.getDeviceId(), elementAddr, null);
        }, 1);

        // Releases the started flag and cancels the timer so start can be called again.
        stopOperation();
    }

    private static final int TASKS_SCHEDULE_INTERVAL = 500; // 500ms

    public final void startParallelTasks() {
        for (int i = 0; i < subDevices.size(); i++) {
            final uSDKDevice device = subDevices.get(i);

            AddDeviceToGroupTask task = new AddDeviceToGroupTask(groupDevice.getDeviceId(),
                    groupDevice.getChannel(), device, this);
            // Each member task gets the group's element address as its group address and its own
            // trace item.
            task.setGroupAddress(groupDevice.getBleMeshElementAddr());
            task.setTraceItem(traceHelper.createMemAddItem());

            uSDKLogger.d("group add: task = %s", task);

            // Starts are staggered by 500 ms: with 4 members they begin at 0, 500, 1000 and 1500
            // ms.
            if (i == 0) {
                uSDKAsyncTask.execute(task);
            } else {
                uSDKAsyncTask.execute(task, i * TASKS_SCHEDULE_INTERVAL, TimeUnit.MILLISECONDS);
            }
        }
    }

    public final void launchTasks() {
        uSDKLogger.d("group add: addGroupParallel subDevicesSize = %d", subDevices.size());

        startParallelTasks();
    }

    @Override
    public synchronized void timeout() {
        // A null callback means the operation has already finished or stopped; being synchronized
        // with onProgress keeps the two ways of finishing from interleaving.
        if (progressCallback == null) return;
        uSDKLogger.w("group add: add group timeout!");
        uSDKError error = ErrorConst.ERR_USDK_TIMEOUT.toError();
        onComplete(null, error);
        stopOperation();
    }

    @Override
    public synchronized void onProgress(uSDKDevice uSDKDevice, uSDKError uSDKError) {
        boolean isSuccess = uSDKError.RET_USDK_OK.equals(uSDKError);
        uSDKLogger.d("group add: device: %s add result: %s",
                uSDKDevice.getDeviceId(), isSuccess);

        // Results that arrive after a timeout or a stop are dropped without being counted.
        if (isTimeout() || progressCallback == null) {
            uSDKLogger.w("group add: add already timeout!");
            return;
        }

        if (isSuccess) {
            successCount.incrementAndGet();
        }

        progressCallback.onProgress(uSDKDevice, uSDKError);

        // Completion is counted only after the caller has seen this member's result, so the final
        // onComplete follows the last progress call.
        completedCount.incrementAndGet();
        checkCompletion();
    }

    @Override
    public void onComplete(Void result, uSDKError uSDKError) {
        // Reached only while progressCallback is set: from checkCompletion through onProgress, or
        // from timeout.
        progressCallback.onComplete(result, uSDKError);
        reportResult(uSDKError);
    }

    public void addDevicesToGroup(String groupDeviceId, String[] deviceIdList) {
        traceHelper.addDevices2GroupSR(groupDeviceId, deviceIdList);
    }

    public void reportResult(uSDKError uSDKError) {
        String groupId = (groupDevice == null ? "" : groupDevice.getDeviceId());
        traceHelper.addDevices2GroupSS(uSDKError, groupId);
    }
}
