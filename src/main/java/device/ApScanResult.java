/*
 * Holds the outcome of an access-point scan as a success flag and a list of WifiApInfo entries,
 * both fixed at construction.
 */
package device;

import java.util.List;

public class ApScanResult {
    public final boolean success;
    public final List<WifiApInfo> apList;

    public ApScanResult(boolean success, List<WifiApInfo> apList) {
        this.success = success;
        this.apList = apList;
    }

    public List<WifiApInfo> getApList() {
        return this.apList;
    }

    public boolean isSuccess() {
        return this.success;
    }

}
