package bindresult;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.entity.DeviceWithError;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a cellular bind: its error (null until set) and the devices bound and failed, which
 * the binder adds to the lists it gets.
 */
public class BindResult2 {

    private uSDKError error;
    private final List<uSDKDevice> successDevices = new ArrayList<>();
    private final List<DeviceWithError> failedDevices = new ArrayList<>();

    public uSDKError getError() {
        return error;
    }

    public void setError(uSDKError error) {
        this.error = error;
    }

    public List<uSDKDevice> getSuccessDevices() {
        return successDevices;
    }

    public List<DeviceWithError> getFailedDevices() {
        return failedDevices;
    }
}
