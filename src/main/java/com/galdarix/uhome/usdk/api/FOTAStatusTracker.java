package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.util.BaseTimer;
import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import usdk.callbacks.FotaStatusChecker;

import java.util.HashSet;
import java.util.Set;

/**
 * an abstract base class that records the {@link FOTAStatusInfo} already seen
 */
public abstract class FOTAStatusTracker extends BaseTimer implements FotaStatusChecker {

    public final Set<FOTAStatusInfo> statuses = new HashSet<>();

    /**
     * check if the status is new
     *
     * @param status the FOTA status
     * @return is the status new
     */
    @Override
    public boolean checkStatus(FOTAStatusInfo status) {
        // Set.add is true only on first insertion, so repeats are reported as not new. Duplicates
        // are decided by FOTAStatusInfo's equals and hashCode.
        return statuses.add(status);
    }

    @Override
    public void reset() {
        statuses.clear();
    }

    /**
     * reset() is skipped entirely for an empty set, so any logic in an overriding reset does not
     * run in that case.
     */
    public void clearIfNotEmpty() {
        if (!statuses.isEmpty()) {
            reset();
        }
    }
}
