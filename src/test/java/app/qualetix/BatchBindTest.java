/*
 * Covers two batch-binder edge cases. In the first, a Zigbee batch of one device with bind code 42
 * receives a slave bind result for that code that carries an error, and the notifier must see
 * exactly one completion. In the second, a proxy batch with an empty device list is cancelled
 * before any per-device binder starts. There, cancelAsync must report success before it returns,
 * and no failure.
 */
package app.qualetix;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.dto.SlaveBindDTO;
import com.galdarix.uhome.usdk.base.thread.EventMessage;
import com.galdarix.uhome.usdk.bind.BatchConfigBindInfo;
import com.galdarix.uhome.usdk.bind.BindProgress;
import com.galdarix.uhome.usdk.bind.DeviceListBindInfo;
import com.galdarix.uhome.usdk.bind.IBatchConfigBindDevicesCallback;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.batchdevice.DeviceWrapper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatchBindTest {

    @Test
    public void aZigbeeDeviceThatFailsToBindStillEndsTheBatch() {
        // No wrapped device is needed; the bind code is what ties this device to the result below.
        DeviceWrapper device = new DeviceWrapper(null);
        device.setBindCode(42);
        List<uSDKError> completions = new ArrayList<>();
        ZigbeeBatchBinder binder = new ZigbeeBatchBinder(new DeviceListBindInfo.Builder2()
                .setDevices(Collections.singletonList(device)).build(), new BindNotifier() {
            @Override
            public void progressNotify(BindProgress progress, ConfigurableDevice dev) {
            }

            @Override
            public void boundNotify(ConfigurableDevice dev, uSDKDevice usdkDevice, uSDKError error) {
            }

            @Override
            public void completionHandler(BindType2 type, uSDKError error) {
                completions.add(error);
            }

            @Override
            public long remainingSeconds() {
                return 60;
            }
        });
        SlaveBindDTO result = new SlaveBindDTO();
        // The string "42" corresponds to the device's integer bind code 42.
        result.setBindCode("42");
        result.setProcess(3);
        result.setError(-10001);

        // The result is passed straight to handleSlaveBindResult as a WHAT_BIND_RESULT event, with
        // no handler thread in between, so any completion is counted before the assertion.
        binder.handleSlaveBindResult(new EventMessage(null, ZigbeeBatchBinder.WHAT_BIND_RESULT, result));

        // Exactly one: a missing completion or a second one for the same batch both fail the test.
        assertEquals(1, completions.size());
    }

    @Test
    public void cancellingBeforeAnyDeviceBinderStartsSucceeds() {
        BatchBindProxyBinder binder = new BatchBindProxyBinder(new BatchConfigBindInfo.Builder()
                .devices(Collections.<ConfigurableDevice>emptyList()).build(),
                new IBatchConfigBindDevicesCallback() {
                    @Override
                    public void completionHandler(uSDKError error) {
                    }

                    @Override
                    public void progressNotify(BindProgress progress, ConfigurableDevice dev) {
                    }

                    @Override
                    public void boundNotify(ConfigurableDevice dev, uSDKDevice usdkDevice, uSDKError error) {
                    }
                });
        // Each callback is recorded as a string, so a failure's error shows in the assertion
        // message.
        List<String> results = new ArrayList<>();

        binder.cancelAsync(new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                results.add("success");
            }

            @Override
            public void onFailure(uSDKError error) {
                results.add("failure " + error);
            }
        });

        // A failure, or any extra callback, would leave the list different from this single
        // "success".
        assertEquals(Collections.singletonList("success"), results);
    }
}
