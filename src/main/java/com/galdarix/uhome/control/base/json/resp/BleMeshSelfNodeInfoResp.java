/*
 * Response carrying a node's network and application keys with their indexes, its element address,
 * IV index, network id and TTL. The two key setters take hex text and store the bytes that
 * StringUtil.hex2Binary produces, so their getters return byte arrays rather than the strings
 * passed in. toString turns the keys back into hex with StringUtil.printHex.
 */
package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class BleMeshSelfNodeInfoResp extends BasicResp {
    @JSONField(name = "netkey")
    private byte[] netKey;
    @JSONField(name = "netkeyIndex")
    private int netKeyIndex;
    @JSONField(name = "appkey")
    private byte[] appkey;
    @JSONField(name = "appkeyIndex")
    private int appKeyIndex;
    @JSONField(name = "elementAddr")
    private int elementAddr;
    @JSONField(name = "ivIndex")
    private int ivIndex;
    @JSONField(name = "netID")
    private int netID;
    /**
     * ttl is boxed, so unlike the int fields it reads null rather than 0 when it was never set.
     */
    @JSONField(name = "ttl")
    private Integer ttl;

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public byte[] getAppkey() {
        return appkey;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public int getIvIndex() {
        return ivIndex;
    }

    public int getNetID() {
        return netID;
    }

    public byte[] getNetKey() {
        return netKey;
    }

    public int getNetKeyIndex() {
        return netKeyIndex;
    }

    public Integer getTtl() {
        return ttl;
    }

    public void setAppKeyIndex(int appKeyIndex) {
        this.appKeyIndex = appKeyIndex;
    }

    /**
     * The JSON value arrives as text and the StringUtil.hex2Binary result is stored, so getAppkey
     * returns a different type from the one this setter accepts.
     */
    public void setAppkey(String appkey) {
        this.appkey = StringUtil.hex2Binary(appkey);
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setIvIndex(int ivIndex) {
        this.ivIndex = ivIndex;
    }

    public void setNetID(int netID) {
        this.netID = netID;
    }

    /**
     * Same conversion as setAppkey: hex text in, byte array stored.
     */
    public void setNetKey(String netKey) {
        this.netKey = StringUtil.hex2Binary(netKey);
    }

    public void setNetKeyIndex(int netKeyIndex) {
        this.netKeyIndex = netKeyIndex;
    }

    public void setTtl(Integer ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "BleMeshSelfNodeInfoResp{" +
                "netKey=" + StringUtil.printHex(netKey) +
                ", netKeyIndex=" + netKeyIndex +
                ", appkey=" + StringUtil.printHex(appkey) +
                ", appKeyIndex=" + appKeyIndex +
                ", elementAddr=" + elementAddr +
                ", ivIndex=" + ivIndex +
                ", netID=" + netID +
                ", TTL=" + ttl +
                '}';
    }
}
