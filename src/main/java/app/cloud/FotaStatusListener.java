/*
 * Listener handed FOTAStatusInfo updates through onFotaStatus.
 */
package app.cloud;

import com.galdarix.uhome.control.cloud.api.FOTAStatusInfo;

public interface FotaStatusListener {
    void onFotaStatus(FOTAStatusInfo statusInfo);
}
