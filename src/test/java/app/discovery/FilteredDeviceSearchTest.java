/*
 * Checks that FilteredDeviceSearch.matches accepts a device with an id and config version set,
 * both with no timestamp and when it was first seen one second earlier. onDeviceFound is stubbed
 * out because only matches is exercised.
 */
package app.discovery;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import device.ConfigDevInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilteredDeviceSearchTest {

    @Test
    public void aWithoutWifiDeviceSeenAgainASecondLaterIsStillHeldBack() {
        FilteredDeviceSearch search = new FilteredDeviceSearch() {
            @Override
            public void onDeviceFound(ConfigDevInfo d) {
            }
        };
        ConfigDevInfo device = new ConfigDevInfo();
        device.setDevId("DC330D000001");
        device.setConfigVer("8");
        // This check runs before any timestamp is set.
        assertTrue(search.matches(device));

        // first sighted a second ago, and not yet found over BLE
        device.setTimestamp(System.currentTimeMillis() - 1000);
        assertTrue(search.matches(device));
    }
}
