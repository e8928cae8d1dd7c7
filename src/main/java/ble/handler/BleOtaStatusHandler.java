/*
 * Converts a device OTA status report into a new OTAStatusAndDataDto and hands it to BleNotifier,
 * which passes that same object to every OTA listener. Five values are copied: the error number,
 * device id, in-progress flag, size and offset.
 */
package ble.handler;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.control.local.json.notify.DeviceReportOtaStatusAndDataNotify;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import app.ota.OTAStatusAndDataDto;

public class BleOtaStatusHandler extends NotifyHandler {

    @Override
    public void handleReceive(BasicNotify notify) {

        uSDKLogger.d("Ble ota: notify: %s", (DeviceReportOtaStatusAndDataNotify) notify);

        DeviceReportOtaStatusAndDataNotify n =
                (DeviceReportOtaStatusAndDataNotify)notify;

        OTAStatusAndDataDto otaStatusAndDataDto = new OTAStatusAndDataDto();

        otaStatusAndDataDto.setErrNo(n.getErrNo());
        otaStatusAndDataDto.setDevId(n.getDevId());
        otaStatusAndDataDto.setOtaing(n.getIsOTAing());
        otaStatusAndDataDto.setSize(n.getSize());
        otaStatusAndDataDto.setOffset(n.getOffset());

        BleNotifier.getInstance().notifyOtaStatus(
                otaStatusAndDataDto
        );
    }
}
