/*
 * Subclasses DeviceAttrWriteResp, changing only toString to wrap the parent's text in this class
 * name.
 */
package app.talnerix.resp;

import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;

public class NoumenonDeviceAttrWriteResp extends DeviceAttrWriteResp {


    @Override
    public String toString() {
        return "NoumenonDeviceAttrWriteResp{" + super.toString() + "}";
    }
}
