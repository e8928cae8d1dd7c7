/*
 * Records the outcome of one gateway ping on its PingRetry, whose next onceBegin reads that flag
 * to decide whether to keep retrying.
 */
package app.binding;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class PingCallback implements ICallback<Void> {

    private final PingRetry retry;

    public PingCallback(PingRetry retry) {
        this.retry = retry;
    }

    @Override
    public void onSuccess(Void param) {
        uSDKLogger.d("CTL", "CLOUD", "ping gw success");
        // Stores true here and false on failure, so only the latest ping result counts.
        PingRetry.recordPingResult(this.retry, true);
    }

    @Override
    public void onFailure(uSDKError error) {
        uSDKLogger.d("CTL", "CLOUD", "ping gw failure");
        PingRetry.recordPingResult(this.retry, false);
    }

}
