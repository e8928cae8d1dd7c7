/*
 * Extends DeviceOperResp and only overrides toString to wrap the parent's output in this class
 * name.
 */
package app.talnerix.resp;

import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;

public class NoumenonDeviceOperResp extends DeviceOperResp {
    @Override
    public String toString() {
        return "NoumenonDeviceOperResp{" + super.toString() + "}";
    }
}
