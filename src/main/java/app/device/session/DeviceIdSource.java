package app.device.session;

import java.util.List;

/**
 * Supplies a list of device ids to whoever asks for them.
 */
public interface DeviceIdSource {
    List<String> getDeviceIds();
}
