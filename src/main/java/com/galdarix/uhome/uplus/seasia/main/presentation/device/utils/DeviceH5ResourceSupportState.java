/*
 * Defines three support states for H5 resource packages, each carrying a fixed integer code from 0
 * to 2.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.device.utils;

/**
 * @describe H5 资源包支持状态标志
 **/
public enum DeviceH5ResourceSupportState {

    TIMEOUT(0),
    NOT_SUPPORT(1),
    SUPPORT(2);
    public int state;
    private DeviceH5ResourceSupportState(int state) {
        this.state = state;
    }
    /**
     * 获取状态
     * @return state
     */
    public int getState(){
        return state;
    }
}
