/*
 * Scanner contract: init takes an Android Context and returns a uSDKErrorConst; setScanListener
 * registers a listener; startScan begins scanning.
 */
package usdk.callbacks;

import android.content.Context;

import com.galdarix.uhome.usdk.api.interfaces.IDeviceScanListener;
import com.galdarix.uhome.usdk.api.uSDKErrorConst;

public interface DeviceScanner2 {
    uSDKErrorConst init(Context context);
    void setScanListener(IDeviceScanListener listener);
    void startScan();
}
