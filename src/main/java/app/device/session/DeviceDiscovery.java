package app.device.session;

import com.galdarix.uhome.usdk.base.api.ICallback;

import java.util.List;

public interface DeviceDiscovery {
    boolean isReady();

    /**
     * Returns the device ids selected by the given filter string.
     */
    List<String> getDeviceIds(String filter);

    void requestAuth(ICallback<Void> callback, int delay);

    int getRetryCount();

    /**
     * Mesh address of the node the mesh is reached through, or -1 without one.
     */
    int getProxyAddress();
}
