/*
 * Device-operation request that adds two integers, serialized under the JSON keys "len" and
 * "from", to the fields of DeviceOperReq. It overrides protocol() to return its own name, and
 * toString() nests the base text. Both fields are public, so they can be set directly or through
 * the setters.
 */
package app.protocol.checker;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;

public class NoumenonDeviceOperReq extends DeviceOperReq {

    @JSONField(name = "len")
    public int len;
    @JSONField(name = "from")
    public int from;

    public int getLen() {
        return len;
    }

    public int getFrom() {
        return from;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String protocol() {
        return "talnerix_device_oper_req";
    }

    @Override
    public String toString() {
        // len is printed before from, as in NoumenonDeviceOperReq{<base text>, len=4, from=1}.
        return "NoumenonDeviceOperReq{" +
                super.toString() +
                ", len=" + len +
                ", from=" + from +
                "}";
    }
}
