/*
 * Extends BasicDeviceResp, changing only toString to wrap the parent's text in this class name.
 */
package app.talnerix.resp;

import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

public class NoumenonDeviceResp extends BasicDeviceResp {

    @Override
    public String toString() {
        return "NoumenonDeviceResp{" + super.toString() + "}";
    }

}
