/*
 * Holds a device fault state and error number, both 0 until set. uSDKDeviceInfo.getUpRouterStatus
 * reads them and reports router status 1 when state is 1 and stateCode is nonzero.
 */
package com.galdarix.uhome.usdk.api;

public class uSDKFaultInformation {
    public int state;//设备异常状态
    public int stateCode;//设备异常错误号

    public int getState() {
        return state;
    }

    public int getStateCode() {
        return stateCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("uSDKFaultInformation{");
        sb.append("state=").append(state);
        sb.append(", stateCode=").append(stateCode);
        sb.append('}');
        return sb.toString();
    }
}
