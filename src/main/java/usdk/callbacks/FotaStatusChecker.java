/*
 * Contract for judging a FOTAStatusInfo with checkStatus and clearing state with reset.
 */
package usdk.callbacks;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;

public interface FotaStatusChecker {
    boolean checkStatus(FOTAStatusInfo status);
    void reset();
}
