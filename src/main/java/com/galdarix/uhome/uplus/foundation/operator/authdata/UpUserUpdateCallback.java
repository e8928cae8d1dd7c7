/*
 * Joins three asynchronous results (user info, family list and device list) into one User result
 * emitted on an Rx emitter. Each callback field stores its result in its own atomic reference and
 * then calls checkUpdateCompleted. That method emits only once all three are present, and only on
 * the first such call, guarded by a compare-and-set flag. A failed result copies its extra code
 * and info into the shared refreshResult, so the last failure to arrive decides those fields. The
 * joined error code is SUCCESS only when all three succeeded.
 */
package com.galdarix.uhome.uplus.foundation.operator.authdata;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.User;

import io.reactivex.ObservableEmitter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

class UpUserUpdateCallback {
    private final UpUserDomain userDomain;
    private final ObservableEmitter<UpBaseResult<User>> emitter;
    /**
     * A null reference means that result has not arrived yet, and the completion check depends on
     * this.
     */
    private final AtomicReference<UpBaseResult<User>> userRef = new AtomicReference<>(null);
    private final AtomicReference<UpBaseResult<List<Family>>> familyListRef = new AtomicReference<>(null);
    private final AtomicReference<UpBaseResult<List<Device>>> deviceListRef = new AtomicReference<>(null);

    /**
     * Starts as a success holding default codes. Failing callbacks overwrite its extra code and
     * info, and checkUpdateCompleted sets the error code and user just before emitting.
     */
    private UpBaseResult<User> refreshResult;

    private final AtomicBoolean emitted = new AtomicBoolean(false);

    UpUserUpdateCallback(UpUserDomain userDomain, ObservableEmitter<UpBaseResult<User>> emitter) {
        this.userDomain = userDomain;
        this.emitter = emitter;
        this.refreshResult = new UpBaseResult<>(UpBaseCode.SUCCESS, userDomain.getUser(), "00000", "\u6267\u884c\u6210\u529f");
    }


    private void checkUpdateCompleted() {
        // Once the subscriber has disposed, nothing is emitted even after all three results are
        // in.
        if (this.emitter.isDisposed()) {
            return;
        }

        UpBaseResult<User> userResult = userRef.get();
        UpBaseResult<List<Family>> familyListResult = familyListRef.get();
        UpBaseResult<List<Device>> deviceListResult = deviceListRef.get();

        // A missing result means another callback is still pending, and that callback's own call
        // retries completion.
        if (userResult == null
                || familyListResult == null
                || deviceListResult == null) {
            return;
        }

        // Only one caller may build and emit the joined result.
        if (!emitted.compareAndSet(false, true)) {
            return;
        }

        boolean userRefreshSuccess = userResult.isSuccessful();
        boolean familyListRefreshSuccess = familyListResult.isSuccessful();
        boolean deviceListRefreshSuccess = deviceListResult.isSuccessful();

        // For example, if user and families succeed but devices fail, the code is FAILURE and
        // carries the device callback's extra code and info.
        UpBaseCode errorCode = userRefreshSuccess
                && familyListRefreshSuccess
                && deviceListRefreshSuccess ? UpBaseCode.SUCCESS : UpBaseCode.FAILURE;

        refreshResult.setErrorCode(errorCode);
        // Reads the domain's user at emission time rather than the user captured in the
        // constructor.
        refreshResult.setExtraData(userDomain.getUser());

        // onComplete follows straight away, so the Observable ends after exactly one item.
        this.emitter.onNext(refreshResult);
        this.emitter.onComplete();
    }

    /**
     * Only called for failed results, so the default extra code and info stay in place when all
     * three succeed.
     */
    private void updateResult(String extraCode, String extraInfo) {
        refreshResult.setExtraCode(extraCode);
        refreshResult.setExtraInfo(extraInfo);
    }

    UpBaseCallback<User> userCallback = new UpBaseCallback<User>() {
        @Override
        public void onResult(UpBaseResult<User> result) {
            UpUserDomainLog.logger().debug("receive user info data@{}: {}", System.currentTimeMillis(), result);
            if (!result.isSuccessful()) {
                updateResult(result.getExtraCode(), result.getExtraInfo());
            }
            // The result is stored before the completion check so that the check can see it; the
            // other two callbacks follow the same order.
            userRef.set(result);
            checkUpdateCompleted();
        }
    };

    UpBaseCallback<List<Family>> familyListCallback = new UpBaseCallback<List<Family>>() {
        @Override
        public void onResult(UpBaseResult<List<Family>> result) {
            UpUserDomainLog.logger().debug("receive family list data@{}: {}", System.currentTimeMillis(), result);
            if (!result.isSuccessful()) {
                updateResult(result.getExtraCode(), result.getExtraInfo());
            }
            familyListRef.set(result);
            checkUpdateCompleted();
        }
    };

    UpBaseCallback<List<Device>> deviceListCallback = new UpBaseCallback<List<Device>>() {
        @Override
        public void onResult(UpBaseResult<List<Device>> result) {
            UpUserDomainLog.logger().debug("receive device list data@{}: {}", System.currentTimeMillis(), result);
            if (!result.isSuccessful()) {
                updateResult(result.getExtraCode(), result.getExtraInfo());
            }
            deviceListRef.set(result);
            checkUpdateCompleted();
        }
    };
}
