/*
 * Base for timed operations that run one at a time: a started flag claimed by compare-and-set in
 * tryStart and released together with the timer in stopOperation, plus a helper that turns devices
 * into an id array.
 */
package app.devicegroup;

import com.galdarix.library.common.util.BaseTimer;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TimedOperation extends BaseTimer {

    public static String[] toDeviceIds(List<uSDKDevice> deviceList) {
        // Null or empty input gives an empty array rather than null.
        if (deviceList == null || deviceList.isEmpty()) return new String[0];

        final String[] list = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            list[i] = deviceList.get(i).getDeviceId();
        }
        return list;
    }

    public final AtomicBoolean started = new AtomicBoolean();

    public boolean isStarted() {
        return started.get();
    }

    public boolean tryStart() {
        // Only one caller can move the flag from false to true; every other caller gets false.
        return started.compareAndSet(false, true);
    }

    public void stopOperation() {
        synchronized (started) {
            started.set(false);
            cancel();
        }
    }
}
