/*
 * Maps operator keys to Operator instances and dispatches calls to them, passing itself so each
 * operator reaches the shared scheduler. Operators must be registered before they are called. An
 * unknown key is logged and answered at once with a FAILURE result on the caller's thread.
 * Registering a second operator under the same key replaces the first. The two static entry points
 * differ only in whether a call joins a running operation whatever its args, or only when the args
 * match.
 */
package com.galdarix.uhome.uplus.foundation.operator;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upbase.rx.UpScheduler;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The operators of one user domain, by key.
 */
public class OperatorManager {

    private final UpUserDomainProvider userDomainProvider;
    private final UpScheduler scheduler;
    /**
     * A concurrent map, so register and lookups may come from different threads without extra
     * locking.
     */
    private final Map<String, Operator<?>> operators = new ConcurrentHashMap<>();

    public OperatorManager(UpUserDomainProvider userDomainProvider, UpScheduler scheduler) {
        this.userDomainProvider = userDomainProvider;
        this.scheduler = scheduler;
    }

    public UpUserDomainProvider getUserDomainProvider() {
        return userDomainProvider;
    }

    public UpScheduler getScheduler() {
        return scheduler;
    }

    public void register(Operator<?> operator) {
        // The key comes from the operator itself, so a later operator with the same key overwrites
        // the earlier one.
        operators.put(operator.getKey(), operator);
    }

    /**
     * Runs the operator of the key with the args; the callback (may be null) gets its result.
     */
    public static <T> void operate(OperatorManager manager, String key, OperatorArgs args, UpBaseCallback<T> callback) {
        manager.run(key, args, callback, false);
    }

    /**
     * Like {@link #operate}, but joins a running operation only when its args equal these.
     */
    public static <T> void operateCheckArgs(OperatorManager manager, String key, OperatorArgs args, UpBaseCallback<T> callback) {
        manager.run(key, args, callback, true);
    }

    @SuppressWarnings("unchecked")
    private <T> void run(String key, OperatorArgs args, UpBaseCallback<T> callback, boolean checkArgs) {
        // The cast is unchecked; the callback's type has to match the result type of the operator
        // registered under the key.
        Operator<T> operator = (Operator<T>) operators.get(key);
        if (operator == null) {
            UpUserDomainLog.logger().error("No operator for {}", key);
            if (callback != null) {
                // Delivered synchronously, not through the scheduler, because no operation is
                // started.
                callback.onResult(new UpBaseResult<>(UpBaseCode.FAILURE, null, UpUserDomain.EXTRA_CODE_UNKNOWN, "No operator for " + key));
            }
            return;
        }
        operator.operate(this, args, callback, checkArgs);
    }
}
