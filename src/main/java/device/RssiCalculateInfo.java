/*
 * Measures phone RSSI over repeated cycles for one device and reports the per-cycle averages to a
 * trace recorder. addRssi and countReceive accumulate readings, and resetCycle closes a cycle,
 * stores its average in rssiRecords and starts the next. reportRssiChange sends the stored
 * averages with result 1 once an average beats phoneRssiThreshold, or with 0 after ten cycles
 * without success.
 */
package device;

import com.galdarix.library.json.JSON;
import com.galdarix.uhome.trace.api.DITraceFactory;
import com.galdarix.uhome.trace.api.Trace;

import java.util.ArrayList;
import java.util.List;

public class RssiCalculateInfo {
    public int receiveCount;
    public int rssiSum;
    public int phoneRssiThreshold;
    public int flag;
    public boolean success;
    public List<Integer> rssiRecords = new ArrayList<>();
    public String deviceId;
    public int cycleCount;
    public Trace trace = Trace.createDITrace();

    public RssiCalculateInfo(String deviceId){
        this.deviceId = deviceId;
    }

    public int getFlag() {
        return flag;
    }

    public int getPhoneRssiThreshold() {
        return phoneRssiThreshold;
    }

    public int getReceiveCount() {
        return receiveCount;
    }

    public int getRssiSum() {
        return rssiSum;
    }

    public List<Integer> getRssiRecords() {
        return rssiRecords;
    }

    public int getCycleCount() {
        return cycleCount;
    }

    public boolean isSuccess() {
        return success;
    }

    // Records the average of the finished cycle and reports once the threshold is exceeded or after 10 cycles
    public synchronized void resetCycle() {
        // flag must be 1 and at least one reading received; receiveCount zero would otherwise
        // divide by zero. Example: rssiSum -180 over 3 readings averages -60, and with threshold
        // -65 the cycle succeeds because -60 > -65.
        if (flag == 1 && receiveCount > 0) {
            int aveRssi = rssiSum / receiveCount;
            rssiRecords.add(aveRssi);
            if (aveRssi > phoneRssiThreshold) {
                success = true;
            }
        }
        receiveCount = 0;
        rssiSum = 0;
        flag = 1;
        cycleCount++;
        // success stays true until setSuccess(false), so every later cycle reports with code 1.
        if (success) {
            reportRssiChange(1);
        } else if (cycleCount > 9) {
            cycleCount = 0;
            reportRssiChange(0);
        }
    }

    public synchronized void countReceive() {
        receiveCount++;
    }

    @Override
    public String toString() {
        return "RssiCalculateInfo{" +
                "receiveCount=" + receiveCount +
                ", rssiSum=" + rssiSum +
                ", phoneRSSIThreshold=" + phoneRssiThreshold +
                ", flag=" + flag +
                ", isSuccess=" + success +
                '}';
    }

    public synchronized void setSuccess(boolean success) {
        this.success = success;
    }

    public synchronized void setFlag(int flag) {
        this.flag = flag;
    }

    public synchronized void setPhoneRssiThreshold(int phoneRssiThreshold) {
        this.phoneRssiThreshold = phoneRssiThreshold;
    }

    public synchronized void addRssi(int rssi) {
        rssiSum = rssiSum + rssi;
    }

    public synchronized void reportRssiChange(int resultCode) {
        // Sends only when averages exist, then clears them so each average is reported once.
        if (rssiRecords.size() > 0) {
            DITraceFactory.getSingleInstance().diQcRSSIChangeRecorder(trace, deviceId,
                    resultCode, JSON.toJSON(rssiRecords), "" + phoneRssiThreshold);
            rssiRecords.clear();
        }
    }
}
