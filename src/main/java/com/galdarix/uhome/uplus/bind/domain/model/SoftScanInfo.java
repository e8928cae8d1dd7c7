/*
 * Holds one scanned access point as a FreBssidBean, together with a count of scans in which it was
 * not seen and an add-type code. The constructor starts that count at zero, leaves addType at its
 * default of zero, and callers read and change all three through plain accessors.
 */
package com.galdarix.uhome.uplus.bind.domain.model;

import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean;

public class SoftScanInfo {
    private FreBssidBean freBssidBean;
    private int apNotScanTimes;
    private int addType;
    public SoftScanInfo(FreBssidBean freBssidBean) {
        super();
        this.freBssidBean = freBssidBean;
        this.apNotScanTimes = 0;
    }
    public FreBssidBean getFreBssidBean() {
        return freBssidBean;
    }
    public void setFreBssidBean(FreBssidBean freBssidBean) {
        this.freBssidBean = freBssidBean;
    }
    public int getApNotScanTimes() {
        return apNotScanTimes;
    }
    public void setApNotScanTimes(int apNotScanTimes) {
        this.apNotScanTimes = apNotScanTimes;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }
}
