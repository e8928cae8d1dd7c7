/*
 * Listener with separate callbacks for a batch of standard attribute reports and a batch of
 * standard alarm reports.
 */
package usdk.callbacks;

import com.galdarix.uhome.usdk.api.uSDKDeviceSTDAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceSTDAttribute;

import java.util.List;

public interface DeviceReportListener {
    void onAttributes(List<uSDKDeviceSTDAttribute> attributes);
    void onAlarms(List<uSDKDeviceSTDAlarm> alarms);
}
