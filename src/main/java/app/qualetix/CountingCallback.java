/*
 * Merges the outcomes of a set number of calls into one delegate result. Each outcome bumps its
 * own counter and the shared completed count. Only the call that brings the completed count to
 * expected reports to the delegate.
 */
package app.qualetix;

import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import java.util.concurrent.atomic.AtomicInteger;

public class CountingCallback implements ICallback<Void> {

    public final ICallback<Void> delegate;
    public final AtomicInteger successCount = new AtomicInteger();
    public final AtomicInteger failureCount = new AtomicInteger();
    private final AtomicInteger completedCount = new AtomicInteger();
    /**
     * This must be set before any result arrives; with 0, the delegate is never called, because
     * the completed count is at least 1 when compared.
     */
    public int expected;

    public CountingCallback(ICallback<Void> callback) {
        this.delegate = callback;
    }

    public void setExpected(int expected) {
        this.expected = expected;
    }

    @Override
    public void onFailure(uSDKError error) {
        failureCount.incrementAndGet();
        boolean last = completedCount.incrementAndGet() == expected;
        // Failure is forwarded only when every call failed, and it carries this last error. For
        // example, with expected 3, three failures give onFailure, while two failures then one
        // success give onSuccess(null).
        if(last && failureCount.get() == expected) {
            if(delegate != null) {
                delegate.onFailure(error);
            }
        } else if(last) {
            if(delegate != null) {
                delegate.onSuccess(null);
            }
        }
    }

    @Override
    public void onSuccess(Void data) {
        successCount.incrementAndGet();
        boolean last = completedCount.incrementAndGet() == expected;
        if(last && successCount.get() == expected) {
            if(delegate != null) {
                delegate.onSuccess(null);
            }
        } else if(last) {
            if(delegate != null) {
                delegate.onSuccess(null);
            }
        }
    }
}
