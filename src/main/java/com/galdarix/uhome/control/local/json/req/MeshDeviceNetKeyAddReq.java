/*
 * Request message that adds a network key to a mesh device, holding the key text, its index, a
 * module, a timeout and an element address next to the inherited device fields. It is created
 * empty and filled through the setters, and protocol() returns the fixed tag for this message.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

/**
 *@description: Mesh设备添加NetKey请求的json消息
 */
public class MeshDeviceNetKeyAddReq extends BasicDeviceReq {

    /**
     * The key is kept as a String exactly as set, with no format or length check here.
     */
    @JSONField(name = "netKey")
    private String netKey;

    /**
     * The index of the key; it stays 0 until setNetKeyIndex is called.
     */
    @JSONField(name = "netKeyIndex")
    private int netKeyIndex;


    @JSONField(name = "module")
    private String module;


    @JSONField(name = "timeout")
    private int timeout;


    /**
     * The element address is an int here, while StartDeviceBleOtaReq keeps the same key as a
     * String.
     */
    @JSONField(name = "elementAddr")
    private int elementAddr;

    public MeshDeviceNetKeyAddReq() {
    }


    public int getElementAddr() {
        return elementAddr;
    }

    public String getModule() {
        return module;
    }

    public String getNetKey() {
        return netKey;
    }

    public int getNetKeyIndex() {
        return netKeyIndex;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String protocol() {
        return "mesh_net_key_add_req";
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setNetKey(String netKey) {
        this.netKey = netKey;
    }

    public void setNetKeyIndex(int netKeyIndex) {
        this.netKeyIndex = netKeyIndex;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }


    @Override
    public String toString() {
        // Prints the fields in the order timeout, module, elementAddr, netKey, netKeyIndex; unset
        // strings appear as null.
        return "MeshDeviceNetKeyAddReq{" +
                "timeout=" + timeout +
                ", module='" + module + '\'' +
                ", elementAddr=" + elementAddr +
                ", netKey='" + netKey + '\'' +
                ", netKeyIndex=" + netKeyIndex +
                '}';
    }
}
