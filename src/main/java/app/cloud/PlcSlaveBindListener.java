/*
 * Listener told of a PlcSlaveDevBindNotify together with a QR code string.
 */
package app.cloud;

import com.galdarix.uhome.control.cloud.json.notify.PlcSlaveDevBindNotify;

public interface PlcSlaveBindListener {
    void onPlcSlaveBind(String qrCode, PlcSlaveDevBindNotify notify);
}
