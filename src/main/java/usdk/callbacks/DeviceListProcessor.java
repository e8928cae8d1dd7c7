/*
 * Two operations that each take a local uSDKDevice, a retry flag and an AbsControlDevice list, and
 * return a list.
 */
package usdk.callbacks;

import app.alarm.AbsControlDevice;

import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

public interface DeviceListProcessor {
    List<AbsControlDevice> filterDevices(uSDKDevice locDev, boolean retryDoing, List<AbsControlDevice> devices);
    List<AbsControlDevice> selectDevices(uSDKDevice locDev, boolean retryDoing, List<AbsControlDevice> devices);
}
