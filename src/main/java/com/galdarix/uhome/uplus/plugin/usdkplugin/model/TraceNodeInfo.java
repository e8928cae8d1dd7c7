/*
 * Holds a name string and a flag telling whether a trace node is needed; the flag stays false
 * until setNeedTraceNode(true) is called.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.model;

public class TraceNodeInfo {

    private String bName;
    private boolean isNeedTraceNode;

    public boolean isNeedTraceNode() {
        return isNeedTraceNode;
    }

    public void setNeedTraceNode(boolean needTraceNode) {
        isNeedTraceNode = needTraceNode;
    }

    public String getbName() {
        return bName;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }
}
