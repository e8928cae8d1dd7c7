/*
 * Describes one device request. The id, trace id, uPlusId, product code and timeout are fixed at
 * construction, while the callback is attached afterwards through setCallback.
 */
package device.request2;

import com.galdarix.uhome.usdk.base.api.ICallback;

public class DeviceRequest {

    public final String deviceId;
    public final String traceId;
    public final String uPlusId;
    public final String productCode;
    /**
     * The timeout is stored as given; the class does not check its sign or its unit.
     */
    public final int timeout;
    /**
     * The only mutable field; it stays null until setCallback runs, so getCallback may return
     * null.
     */
    public ICallback<Void> callback;

    public DeviceRequest (String deviceId, String traceId, String uPlusId, String productCode, int timeout) {
        this.deviceId = deviceId;
        this.traceId = traceId;
        this.uPlusId = uPlusId;
        this.productCode = productCode;
        this.timeout = timeout;
    }

    public ICallback<Void> getCallback () {
        return this.callback;
    }

    public String getDeviceId () {
        return this.deviceId;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTraceId () {
        return this.traceId;
    }

    public String getUPlusId () {
        return this.uPlusId;
    }

    /**
     * Includes the callback through its own toString, and prints null when no callback is set.
     */
    @Override
    public String toString() {
        return "{" +
                "deviceId='" + deviceId + '\'' +
                ", traceId='" + traceId + '\'' +
                ", uPlusId='" + uPlusId + '\'' +
                ", productCode='" + productCode + '\'' +
                ", timeout=" + timeout +
                ", callback=" + callback +
                '}';
    }

    public void setCallback (ICallback<Void> callback) {
        this.callback = callback;
    }
}
