/*
 * Content object that holds one integer error number, filled from the key "errNo".
 */
package com.galdarix.uhome.control.cloud.json.resp.bean;

import com.galdarix.library.json.annotation.JSONField;

public class PlcSlaveBindContent {
    /**
     * The field has a different name from its key: plcErrorNo is read from "errNo".
     */
    @JSONField(name = "errNo")
    private int plcErrorNo;

    public int getPlcErrorNo() {
        return plcErrorNo;
    }

    public void setPlcErrorNo(int plcErrorNo) {
        this.plcErrorNo = plcErrorNo;
    }

    @Override
    public String toString() {
        // The int is printed inside quotes.
        return "PlcSlaveBindContent{" +
                "plcErrorNo='" + plcErrorNo + '\'' +
                '}';
    }
}
