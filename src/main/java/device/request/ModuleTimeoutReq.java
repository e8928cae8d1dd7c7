/*
 * Abstract device request carrying a module name and an integer timeout, serialized under the JSON
 * keys "module" and "timeout"; subclasses supply the rest of the request.
 */
package device.request;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public abstract class ModuleTimeoutReq extends BasicDeviceReq {
    @JSONField(name = "module")
    private String module;

    @JSONField(name = "timeout")
    private int timeout;

    public String getModule() {
        return module;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
