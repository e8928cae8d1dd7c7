/*
 * Checks that a soft-AP hotspot found with only unknown config types is reported through the
 * callback as a failure and leaves the entry's status at 0. Teardown clears every channel's
 * entries, so the entry created here does not carry into other tests.
 */
package app.scanner;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.library.sumhttp.bean.dto.ServiceDeviceFindResultDto;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import device.WifiApInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSearchHelperTest {

    @After
    public void tearDown() {
        ConnectChannel.clearAll();
    }

    @Test
    public void aHotspotWhoseConfigTypesAreAllUnknownFailsWithoutBeingPublished() {
        // Builds a soft-AP entry from a hotspot name and MAC, the entry that processing is checked
        // against.
        DeviceEntry2<?> entry = ConnectChannel.SoftAp.createEntry(new WifiApInfo("U-WMB002", "AA:BB:CC:DD:EE:FF"));
        ServiceDeviceFindResultDto result = new ServiceDeviceFindResultDto();
        result.setDeviceTmpId("tmp-1");
        // The only config type offered is the single string "unknown".
        result.setConfigTypeAll(new String[]{"unknown"});
        List<uSDKError> failures = new ArrayList<>();

        DeviceSearchHelper.processFoundDevice(entry, ConnectChannel.SoftAp, result, new ICallback<UHomeDeviceInfo>() {
            @Override
            public void onSuccess(UHomeDeviceInfo info) {
            }

            @Override
            public void onFailure(uSDKError error) {
                failures.add(error);
            }
        });

        // The success callback records nothing, so only the failure count and the entry's status
        // are checked.
        assertEquals(1, failures.size());
        assertEquals(0, entry.getStatus());
    }
}
