/*
 * Callback handed FOTAStatusInfo updates through onFotaStatusUpdate.
 */
package app.cloud;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;

public interface FotaStatusCallback {
    void onFotaStatusUpdate(FOTAStatusInfo statusInfo);
}
