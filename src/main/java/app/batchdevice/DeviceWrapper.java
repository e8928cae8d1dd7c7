package app.batchdevice;

import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * One device of a batch bind: the configurable device, the bind code the cloud gave it, and how
 * far its bind has got (bind state, bound progress and the last error).
 */
public class DeviceWrapper {

    public final ConfigurableDevice device;
    public long bindCode;
    public int bindState;
    public int boundProgress;
    public uSDKError error;

    public DeviceWrapper(ConfigurableDevice device) {
        this.device = device;
    }

    public ConfigurableDevice getDevice() {
        return device;
    }

    /**
     * The temporary id of the wrapped device, or null when there is no device.
     */
    public String getTempId() {
        return device != null ? device.getDeviceTempID() : null;
    }

    public long getBindCode() {
        return bindCode;
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public int getBoundProgress() {
        return boundProgress;
    }

    public void setBoundProgress(int boundProgress) {
        this.boundProgress = boundProgress;
    }

    public uSDKError getError() {
        return error;
    }

    public void setError(uSDKError error) {
        this.error = error;
    }
}
