/*
 * Tracks one proxy's address and a sliding window of its recent RSSI readings, reporting their
 * integer average. addRssi fills the bounded queue, and getRssi averages it and stores the result
 * in averageRssi.
 */
package device;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ProxyInfo {
    public static final int windowSize = 5;

    public String address;

    public final BlockingQueue<Integer> rssiWindow = new ArrayBlockingQueue<>(windowSize);

    public Integer averageRssi;

    public String getAddress() {
        return address;
    }

    // Average of the recorded RSSI values; computed once, then cached
    public int getRssi() {
        if (averageRssi != null) {
            return averageRssi;
        }
        if (rssiWindow.isEmpty()) {
            // An empty window reports 0, and nothing is cached, so a later call can still compute
            // a real average.
            return 0;
        }
        int sum = 0;
        for (Integer rssi : rssiWindow) {
            sum += rssi;
        }
        // Integer division truncates toward zero: readings -60 and -61 give -121 / 2 = -60.
        averageRssi = sum / rssiWindow.size();
        return averageRssi;
    }

    @Override
    public String toString() {
        return "ProxyInfo{" +
                "address='" + address + '\'' +
                ", rssi=" + rssiWindow +
                '}';
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // Keeps only the latest windowSize values
    public void addRssi(int rssi) {
        // offer on a full ArrayBlockingQueue returns false without adding, so the oldest value is
        // polled first. After six calls the first reading is gone.
        if (rssiWindow.size() >= windowSize) {
            rssiWindow.poll();
        }
        rssiWindow.offer(rssi);
    }
}
