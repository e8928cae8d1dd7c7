/*
 * Listener receiving a uSDKDevice with the uSDKError reported for it.
 */
package usdk.callbacks;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;

public interface DeviceErrorListener {
    void onDeviceError(uSDKDevice device, uSDKError error);
}
