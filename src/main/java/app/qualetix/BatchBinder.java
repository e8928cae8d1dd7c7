/*
 * Base for one bind run over a single bind info. start validates the info, arms a timer from its
 * timeout and calls doBind. The run ends through finishWithResult, finishWithError, cancel2 or the
 * timer's timeout. The binding flag is the shared state: both finish methods return early once it
 * is false, and otherwise call the matching subclass hook, then cleanup, then clear it.
 */
package app.qualetix;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.BaseTimer;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.BaseBindInfo;

import java.util.concurrent.TimeUnit;

public abstract class BatchBinder<T extends BaseBindInfo<?>, N> extends BaseTimer implements BindTask {

    public boolean binding;
    public final T info;

    /**
     * prepare runs inside this constructor, before any subclass field initialisers have run.
     */
    public BatchBinder(T info) {
        this.binding = false;
        this.info = info;
        prepare(info);
    }

    public abstract void prepare(T info);

    @Override
    public void cancel2() {
        if (!isBinding()) {
            return;
        }
        // A cancel ends the run with a null error, so onError2 receives null rather than an error
        // code.
        finishWithError((uSDKError) null);
    }

    public abstract uSDKError checkBindInfo(T info);

    public abstract void doBind(T info);

    public abstract void onErrorWithInfo(uSDKError errorCode, T info);

    public abstract void onError2(uSDKError errorCode);

    public abstract void onResult(N device, uSDKError error);

    public abstract void cleanup();

    @Override
    public void start() {
        // Set before validation so that the finishWithError call below passes its isBinding guard.
        this.binding = true;

        uSDKError error = checkBindInfo(info);
        if (error != null) {
            uSDKLogger.d("BatchBinder: error = %s!", error);
            onErrorWithInfo(error, info);
            finishWithError(error);
            return;
        }

        startTimer(info.getTimeout(), TimeUnit.SECONDS);
        doBind(info);
    }

    @Override
    public boolean isBinding() {
        return binding;
    }

    public T getInfo() {
        return info;
    }

    @Override
    public void timeout() {
        uSDKLogger.d("BatchBinder: timeout!");
        finishWithError(ErrorConst.ERR_USDK_BIND_DEVICE_TIMEOUT.toError());
    }

    @Override
    public void updateTimeout(int timeout) {
        uSDKLogger.d("BatchBinder updateTimeout <%d> remainTime<%d>", timeout, getRemainTime(TimeUnit.SECONDS));
        // This only ever shortens the timer: with 50 s left and a new timeout of 30, it restarts
        // at 30; with 20 s left, it stays unchanged.
        if (getRemainTime(TimeUnit.SECONDS) > timeout) {
            startTimer(timeout, TimeUnit.SECONDS);
        }
    }

    public void finishWithError(uSDKError error) {
        if (!isBinding()) {
            return;
        }

        onError2(error);
        cleanup();
        this.binding = false;
    }

    public void finishWithResult(N device, uSDKError error) {
        if (!isBinding()) {
            return;
        }

        onResult(device, error);
        cleanup();
        this.binding = false;
    }
}
