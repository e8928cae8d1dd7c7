/*
 * Holds one IP address with an error number and the list of unconnected devices reported for it,
 * filled through setters.
 */
package device;

import com.galdarix.uhome.search.json.notify.UnconnectedDevInfo;

import java.util.List;

public class UnconnectedDevResult {
    public String ip;
    public int errNo;
    public List<UnconnectedDevInfo> devices;

    public void setIp(String ip) {
        this.ip = ip;
    }

    public List<UnconnectedDevInfo> getDevices() {
        return this.devices;
    }

    public String getIp() {
        return this.ip;
    }

    @Override
    public String toString() {
        // The device list is printed through its own toString, so an unset list shows as "null".
        return "UnConnDevDto{ip='" + this.ip + "', errNo=" + this.errNo + ", infos=" + this.devices + '}';
    }

    public int getErrNo() {
        return this.errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setDevices(List<UnconnectedDevInfo> devices) {
        this.devices = devices;
    }
}
