/*
 * Subclasses DeviceAttrReadResp only to prefix its string form with this class name and braces.
 */
package app.talnerix.resp;

import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;

public class NoumenonDeviceAttrReadResp extends DeviceAttrReadResp {

    @Override
    public String toString() {
        return "NoumenonDeviceAttrReadResp{" + super.toString() + "}";
    }
}
