/*
 * Basic device request that adds two integers, serialized under the JSON keys "type" and "from",
 * to the fields of BasicDeviceReq. It overrides protocol() to return its own name. Each field is
 * public and also has a getter and a setter.
 */
package app.protocol.checker;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class NoumenonDeviceReq extends BasicDeviceReq {

    @JSONField(name = "type")
    public int type;
    @JSONField(name = "from")
    public int from;

    public int getType() {
        return type;
    }

    public int getFrom() {
        return from;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    @Override
    public String protocol() {
        return "talnerix_device_req";
    }

    @Override
    public String toString() {
        // type is printed before from, as in NoumenonDeviceReq{<base text>, type=5, from=0}.
        return "NoumenonDeviceReq{" +
                super.toString() +
                ", type=" + type +
                ", from=" + from +
                "}";
    }
}
