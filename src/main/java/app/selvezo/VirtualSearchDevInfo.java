package app.selvezo;

/**
 * Identifies a sub-device by element address plus gateway device id. It has no equals override, so
 * a list removes only this exact instance.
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
