/*
 * Attribute-read request that adds one integer, serialized under the JSON key "from", to the
 * fields of DeviceAttrReadReq and overrides protocol() to return its own name.
 */
package app.protocol.checker;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;

public class NoumenonDeviceAttrReadReq extends DeviceAttrReadReq {

    @JSONField(name = "from")
    public int from;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String protocol() {
        return "talnerix_device_attr_read_req";
    }

    @Override
    public String toString() {
        // The base class's text is wrapped, so from=3 prints as NoumenonDeviceAttrReadReq{<base
        // text>, from=3}.
        return "NoumenonDeviceAttrReadReq{" +
                super.toString() +
                ", from=" + from +
                "}";
    }
}
