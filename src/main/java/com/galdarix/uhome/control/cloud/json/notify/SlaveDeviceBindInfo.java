package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.json.annotation.JSONField;

/**
 * The "info" object of a business message: the binding report of a slave device.
 */
public class SlaveDeviceBindInfo {

    @JSONField(name = "bindingReport")
    private BindingReport bindingReport;

    public BindingReport getBindingReport() {
        return bindingReport;
    }

    public void setBindingReport(BindingReport bindingReport) {
        this.bindingReport = bindingReport;
    }

    @Override
    public String toString() {
        return "SlaveDeviceBindInfo{" +
                "bindingReport=" + bindingReport +
                '}';
    }
}
