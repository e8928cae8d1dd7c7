package com.galdarix.uhome.uplus.foundation.operator;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.source.UserDataException;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * One user-domain operation, known by its "op-..." key. {@link OperatorManager} runs it: the
 * Observable of {@link #createOperation} is subscribed on the io scheduler and its result is
 * handled on the ui scheduler, first by {@link #onSuccess}/{@link #onFailure} (which update the
 * store and send events), then handed to the callbacks when those return true. While a run is
 * going, an operator that supports multiple callbacks adds the callbacks of further calls to it
 * instead of starting another run.
 */
public abstract class Operator<T> {

    protected final UpUserDomainProvider userDomainProvider;
    private final String key;
    /**
     * The arguments of the latest run.
     */
    protected OperatorArgs operatorArgs;
    private List<UpBaseCallback<T>> runningCallbacks;

    public Operator(String key, UpUserDomainProvider userDomainProvider) {
        this.key = key;
        this.userDomainProvider = userDomainProvider;
    }

    protected String getKey() {
        return key;
    }

    public abstract Observable<UpBaseResult<T>> createOperation(OperatorArgs args);

    /**
     * Handles a result; true hands it to the callbacks.
     */
    protected boolean onSuccess(UpBaseResult<T> result) {
        return true;
    }

    /**
     * Handles an error; true hands a FAILURE result to the callbacks.
     */
    protected boolean onFailure(Throwable throwable) {
        return true;
    }

    protected boolean supportMultiCallback() {
        return false;
    }

    synchronized void operate(OperatorManager manager, OperatorArgs args, UpBaseCallback<T> callback, boolean checkArgs) {
        if (runningCallbacks != null && supportMultiCallback() && (!checkArgs || sameArgs(args))) {
            UpUserDomainLog.logger().debug("{}: joins the running operation", key);
            if (callback != null) {
                runningCallbacks.add(callback);
            }
            return;
        }
        final List<UpBaseCallback<T>> callbacks = new ArrayList<>();
        if (callback != null) {
            callbacks.add(callback);
        }
        runningCallbacks = callbacks;
        operatorArgs = args;
        Observable<UpBaseResult<T>> operation;
        try {
            operation = createOperation(args);
        } catch (RuntimeException e) {
            operation = Observable.error(e);
        }
        if (operation == null) {
            operation = Observable.error(new IllegalStateException(key + " has no operation"));
        }
        operation.subscribeOn(manager.getScheduler().io())
                .observeOn(manager.getScheduler().ui())
                .subscribe(
                        result -> deliver(callbacks, onSuccess(result), result),
                        throwable -> {
                            UpUserDomainLog.logger().warn("{} failed: {}", key, throwable.toString());
                            deliver(callbacks, onFailure(throwable), createFailure(throwable));
                        });
    }

    private boolean sameArgs(OperatorArgs args) {
        if (operatorArgs instanceof OperatorCheckEqualsArgs && args != null) {
            return ((OperatorCheckEqualsArgs) operatorArgs).checkEquals(args);
        }
        return operatorArgs == args;
    }

    private void deliver(List<UpBaseCallback<T>> callbacks, boolean notify, UpBaseResult<T> result) {
        List<UpBaseCallback<T>> list;
        synchronized (this) {
            if (runningCallbacks == callbacks) {
                runningCallbacks = null;
            }
            list = new ArrayList<>(callbacks);
        }
        if (!notify) {
            return;
        }
        for (UpBaseCallback<T> callback : list) {
            callback.onResult(result);
        }
    }

    private UpBaseResult<T> createFailure(Throwable throwable) {
        if (throwable instanceof UserDataException) {
            UserDataException e = (UserDataException) throwable;
            return new UpBaseResult<>(UpBaseCode.FAILURE, null, e.getError(), e.getErrorDescription());
        }
        return new UpBaseResult<>(UpBaseCode.FAILURE, null, UpUserDomain.EXTRA_CODE_UNKNOWN, throwable.getMessage());
    }
}
