/*
 * Wraps one configuration progress report as an immutable value made of wifiMac, uplusId and a
 * ConfigStep. An instance is built either directly or from a ConfigProcessNotify through
 * fromNotify. All three fields are final and assigned once in the constructor.
 */
package ble.config;

import app.mesh.callback.ConfigStep;

import com.galdarix.uhome.config.json.notify.ConfigProcessNotify;

public class ConfigProgressDTO {

    public final String wifiMac;
    public final String uplusId;
    public final ConfigStep progress;

    public ConfigProgressDTO (String wifiMac, String uplusId, ConfigStep progress) {
        this.wifiMac = wifiMac;
        this.uplusId = uplusId;
        this.progress = progress;
    }

    public ConfigStep getProgress () {
        return progress;
    }

    public String getUplusId () {
        return uplusId;
    }

    public String getWifiMac () {
        return wifiMac;
    }

    @Override
    public String toString() {
        return "ConfigProgressDTO{" +
                "wifiMac='" + wifiMac + '\'' +
                ", uplusId='" + uplusId + '\'' +
                ", progress='" + progress + '\'' +
                '}';
    }

    /**
     * Converts the notify's raw progress value through ConfigStep.fromValue before storing it, and
     * copies the other two values as they are.
     */
    public static ConfigProgressDTO fromNotify (ConfigProcessNotify notify) {
        ConfigStep step = ConfigStep.fromValue(notify.getProgress());
        return new ConfigProgressDTO(notify.getWifiMac(), notify.getUplusId(), step);
    }
}
