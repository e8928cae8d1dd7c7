package app.selvezo;

import java.util.Objects;

/**
 * Identifies a sub-device by element address plus gateway device id. Two instances with the same
 * address and gateway id are equal, so a list removes an entry made for an earlier event.
 */
public class VirtualSearchDevInfo {

    private int elementAddr;

    private String gatewayDeviceId;

    public VirtualSearchDevInfo() {
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public String getGatewayDeviceId() {
        return gatewayDeviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VirtualSearchDevInfo)) return false;
        VirtualSearchDevInfo that = (VirtualSearchDevInfo) o;
        return elementAddr == that.elementAddr && Objects.equals(gatewayDeviceId, that.gatewayDeviceId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(elementAddr, gatewayDeviceId);
    }

    @Override
    public String toString() {
        return "VirtualSearchDevInfo{" +
                "elementAddr=" + elementAddr +
                ", gatewayDeviceId='" + gatewayDeviceId + '\'' +
                '}';
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setGatewayDeviceId(String gatewayDeviceId) {
        this.gatewayDeviceId = gatewayDeviceId;
    }
}
