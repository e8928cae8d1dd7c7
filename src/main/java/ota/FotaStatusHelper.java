/*
 * Classifies FOTA status reports by upgrade status and error code, and rewrites error codes across
 * a 3000 offset. Every method reads getUpgradeErrorInfo() without a null check, so each status
 * must carry an error object.
 */
package ota;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public class FotaStatusHelper {

    public static boolean isUpgradeError(FOTAStatusInfo fotaStatusInfo) {
        uSDKError error = fotaStatusInfo.getUpgradeErrorInfo();
        return fotaStatusInfo.getUpgradeStatus() == 0 &&
                error.getCode() >= 106;
    }

    public static boolean isUpgradeSuccess(FOTAStatusInfo fotaStatusInfo) {
        uSDKError error = fotaStatusInfo.getUpgradeErrorInfo();
        return fotaStatusInfo.getUpgradeStatus() == 0 &&
                error.getCode() == 0;
    }

    // Shifts the error code across the 3000 offset: negative codes become positive, codes above 3000 negative
    public static void normalizeErrorCode(FOTAStatusInfo fotaStatusInfo) {
        uSDKError error = fotaStatusInfo.getUpgradeErrorInfo();
        // For example -3106 becomes 106, -1000 becomes 2000, and 3106 becomes -6106; codes 0
        // through 3000 stay unchanged.
        if (error.getCode() < 0) {
            error.setCode(Math.abs(error.getCode() + 3000));
        } else if (error.getCode() > 3000) {
            error.setCode(0 - error.getCode() - 3000);
        }
    }


    /**
     * Status 0 with a code from 1 through 105 is neither success nor error, so it is not done.
     */
    public static boolean isUpgradeDone(FOTAStatusInfo status) {
        return isUpgradeSuccess(status) || isUpgradeError(status);
    }
}
