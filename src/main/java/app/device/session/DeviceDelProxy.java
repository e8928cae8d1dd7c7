/*
 * Joins change notifications with a callback that has no result; by default a removal only logs
 * the proxy's address.
 */
package app.device.session;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ICallback;

import device.ProxyInfo;

public interface DeviceDelProxy extends DeviceChangeListener, ICallback<Void> {
    @Override
    default void onDeviceDel(ProxyInfo d) {
        uSDKLogger.d("on proxy DeviceDel: address = %s", d.getAddress());
    }
}
