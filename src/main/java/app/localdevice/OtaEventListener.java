/*
 * Per-device OTA callbacks. Only progress must be implemented: state and status-and-data default
 * to debug logging, and the access-point list default ignores it.
 */
package app.localdevice;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.ApInfo;

import java.util.List;

import app.ota.OTAStatusAndDataDto;

public interface OtaEventListener {
    default void onOtaState(String devId, int otaMode, int error, int session) {
        uSDKLogger.d("Ble ota: devId = %s, state = %d, error = %d, session = %d", devId, otaMode, error, session);
    }

    default void onOtaStatusAndData(OTAStatusAndDataDto otaStatusAndDatadto) {
        uSDKLogger.d("ota: statusAndData = %s", otaStatusAndDatadto);
    }

    /**
     * schedule is a float; grayStatus is passed as given.
     */
    void onOtaProgress(String devId, int sessionId, float schedule, int status, String grayStatus);
    default void onApInfoList(String devId, List<ApInfo> apInfoList){}
}
