/*
 * Holds the state of one mesh network: its identifiers, the current network and app keys with
 * lists of further keys, and two concurrent maps of devices and groups. The maps are keyed by
 * PacketInfo.getName() and ExpiringKey.getKey(). The add and remove methods log a warning and
 * return null when the item or its key is null. The fields are public, so callers may read and
 * write them directly as well as through the accessors.
 */
package com.galdarix.uhome.control.base.entity;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import data.ExpiringKey;
import data.PacketInfo;

public class MeshNetInfo {

    public long netId;

    public MeshNetKey netKey;

    public MeshAppKey appKey;

    public long ivIndex;

    public int elementAddr;

    /**
     * Keyed by device name; ConcurrentHashMap rejects null keys and values, which is why addDevice
     * and rmDevice check before touching it.
     */
    public final Map<String, PacketInfo> deviceMap = new ConcurrentHashMap<>();

    public final Map<String, ExpiringKey> groupMap = new ConcurrentHashMap<>();

    public int ttl;

    /**
     * Unlike the two maps, these lists are plain ArrayLists, not thread-safe, and the getters
     * return the live lists rather than copies.
     */
    public ArrayList<MeshNetKey> netKeyList = new ArrayList<>();

    public ArrayList<MeshAppKey> appKeyList = new ArrayList<>();

    public MeshNetInfo() {

    }

    public MeshAppKey getAppKey() {
        return appKey;
    }

    public List<MeshAppKey> getAppKeyList() {
        return appKeyList;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public long getIvIndex() {
        return ivIndex;
    }

    public long getNetId() {
        return netId;
    }

    public MeshNetKey getNetKey() {
        return netKey;
    }

    public List<MeshNetKey> getNetKeyList() {
        return netKeyList;
    }

    public int getTtl() {
        return ttl;
    }

    public void setAppKey(MeshAppKey appKey) {
        this.appKey = appKey;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setIvIndex(long ivIndex) {
        this.ivIndex = ivIndex;
    }

    public void setNetId(long netId) {
        this.netId = netId;
    }

    public void setNetKey(MeshNetKey netKey) {
        this.netKey = netKey;

    }

    /**
     * Returns the entry previously stored under the same name, or null if there was none; a second
     * device with an equal name replaces the first.
     */
    public PacketInfo addDevice(PacketInfo info) {
        if (info != null && info.getName() != null) {
            return deviceMap.put(info.getName(), info);
        } else {
            uSDKLogger.w("addDevice with " + info);
            return null;
        }
    }

    public PacketInfo rmDevice(PacketInfo info) {
        if (info != null && info.getName() != null) {
            return deviceMap.remove(info.getName());
        } else {
            uSDKLogger.w("rmDevice with " + info);
            return null;
        }
    }

    /**
     * Same contract as addDevice but keyed by the group key: returns the replaced entry or null.
     */
    public ExpiringKey addGroupInfo(ExpiringKey info) {
        if(info != null && info.getKey() != null) {
            return groupMap.put(info.getKey(), info);
        } else {
            uSDKLogger.w("addDevice with " + info);
            return null;
        }
    }
    /**
     * Returns the removed entry, or null when no entry had that key or the input had no key.
     */
    public ExpiringKey rmGroupInfo(ExpiringKey info){
        if (info != null && info.getKey() != null) {
            return groupMap.remove(info.getKey());
        } else {
            uSDKLogger.w("addDevice with " + info);
            return null;
        }
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    @Override
    public String toString() {
        return "MeshNetInfo{" +
                "netId=" + netId +
                ", netKey=" + netKey +
                ", appKey=" + appKey +
                ", ivIndex=" + ivIndex +
                ", elementAddr=" + elementAddr +
                ", deviceMap=" + deviceMap +
                ", groupMap=" + groupMap +
                ", ttl=" + ttl +
                ", netKeyList=" + Arrays.toString(netKeyList.toArray()) +
                '}';
    }
}
