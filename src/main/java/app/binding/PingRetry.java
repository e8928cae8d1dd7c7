/*
 * Repeats a gateway ping through CloudControlService until a ping succeeds or the cloud state is
 * CONNECT_FAILED. start claims the service's busy flag first, so a second start does nothing while
 * a run holds it. Each onceBegin reads pingSucceeded, which PingCallback sets from the previous
 * ping. It releases the busy flag when stopping; otherwise it advances the retry and sends a new
 * ping.
 */
package app.binding;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.service.TraceNodeSystem;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.VersionManager;
import com.galdarix.uhome.usdk.base.utils.RetryDo;

import app.cloud.ConnectState;

public class PingRetry extends RetryDo.SimpleRetryDo<Void> {

    private final CloudControlService service;
    /**
     * Written only through recordPingResult by PingCallback; false until a ping succeeds.
     */
    public boolean pingSucceeded;

    public PingRetry(CloudControlService service, long waitInterval, long retryInterval) {
        super(waitInterval, retryInterval);
        this.service = service;
    }

    @Override
    public void start() {
        // compareAndSet fails if the flag is already true, so an overlapping start returns without
        // retrying.
        if (!CloudControlService.getBusyFlag(this.service).compareAndSet(false, true)) return;
        super.start();
    }

    @Override
    public void onceBegin(long waitMs) {

        if (this.pingSucceeded) {
            // Clearing the busy flag is what lets a later start run again.
            CloudControlService.getBusyFlag(this.service).set(false);
            return;
        }

        if (ConnectState.CONNECT_FAILED == CloudControlService.getCloudStateOf(this.service)) {
            // The busy flag is cleared before tracing, so a missing trace still ends the run
            // cleanly.
            CloudControlService.getBusyFlag(this.service).set(false);

            //埋点
            Trace trace = Trace.createDITrace();
            if (trace == null) return;
            // Records a networkState trace node with code -19001 and the SDK version.
            DITraceNode traceNode = new DITraceNode("common", "networkState", "", "-19001", VersionManager.getInstance().getSDKVersion());
            traceNode.add("sys", TraceNodeSystem.USDK.name());
            trace.addDITraceNode(traceNode);
            return;
        }

        this.next();

        uSDKLogger.d("CTL", "CLOUD", "ping gw start...");

        // Each attempt uses a new PingCallback tied to this retry, which writes pingSucceeded for
        // the next onceBegin.
        CloudControlService.dispatchCallback(this.service, new PingCallback(this));
    }

    @Override
    public void finish(CommonResult<Void> result) {
    }

    /**
     * An assignment inside return, so the caller gets the value just stored.
     */
    public static boolean recordPingResult(PingRetry retryDo, boolean ret) {
        return (retryDo.pingSucceeded = ret);
    }

}
