/*
 * Chooses a FOTA handler by channel: BLE gets FotaHandlerBle, WIFI gets CloudFotaHandler, and any
 * other value, including null, yields null.
 */
package app.report;

import com.galdarix.uhome.usdk.api.FOTAChannel;
import usdk.callbacks.FotaUpdater;

public class FotaChannelFactory {
    public static FotaUpdater createChannel(FOTAChannel channelType, String deviceId) {
        FotaUpdater channel = null;
        if (channelType == FOTAChannel.BLE) {
            channel = new com.galdarix.uhome.usdk.api.FotaHandlerBle(deviceId);
        } else if (channelType == FOTAChannel.WIFI) {
            channel = new com.galdarix.uhome.usdk.api.CloudFotaHandler(deviceId);
        }

        return channel;
    }
}
