/*
 * Pairs a gateway's pairing-completion state with the sub-devices it has found. Both are public
 * fields with setters: the list defaults to null and the state to 0.
 */
package com.galdarix.uhome.usdk.api;

import java.util.List;

public class uSDKUMeshPairStateAndList {

    /**配网网关完成配网状态*/
    public int pairState;
    /**配网网关已发现的设备列表*/
    public List<uSDKUMeshPairDeviceInfo> list;

    public List<uSDKUMeshPairDeviceInfo> getList()
    {
        return list;
    }

    public int getPairState()
    {
        return pairState;
    }

    public void setList(List<uSDKUMeshPairDeviceInfo> list)
    {
        this.list = list;
    }

    public void setPairState(int pairState)
    {
        this.pairState = pairState;
    }
    
}
