/*
 * Attribute-write request that adds one integer, serialized under the JSON key "from", to the
 * fields of DeviceAttrWriteReq and overrides protocol() to return its own name.
 */
package app.protocol.checker;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;

public class NoumenonDeviceAttrWriteReq extends DeviceAttrWriteReq {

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
        return "talnerix_device_attr_write_req";
    }

    @Override
    public String toString() {
        // The base class's text is nested, followed by from, as in
        // NoumenonDeviceAttrWriteReq{<base text>, from=2}.
        return "NoumenonDeviceAttrWriteReq{" +
                super.toString() +
                ", from=" + from +
                "}";
    }
}
