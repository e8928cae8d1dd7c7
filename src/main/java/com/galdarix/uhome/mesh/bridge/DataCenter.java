/*
 * Holds one process-wide copy of the local mesh state: this node's unicast address, the IV index,
 * known device nodes, net keys and app keys. recordInitData must run before any list method,
 * because the three lists stay null until it assigns them, each as a CopyOnWriteArrayList copy of
 * its input. The getters return ArrayList copies, so callers cannot change the stored lists.
 */
package com.galdarix.uhome.mesh.bridge;

import com.galdarix.library.common.util.ListUtil;
import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("unused")
public class DataCenter {

    private int mUnicast; //自身的地址
    private long mIvIndex;
    private List<MeshDeviceNode> mKnownNodes;
    private List<MeshNetKey> mNetKeys;
    private List<MeshAppKey> mAppKeys;

    private DataCenter() {
    }

    /**
     * The JVM initialises the holder class on the first getInstance call, which creates the single
     * instance lazily and only once.
     */
    private static class DataCenterHolder {
        private static DataCenter instance = new DataCenter();
    }

    public static DataCenter getInstance() {
        return DataCenterHolder.instance;
    }

    public void addKnownNodes(MeshDeviceNode node) {
        mKnownNodes.add(node);
    }

    /**
     * Returns the first stored key whose getIndex equals appKeyIndex, or null when ListUtil
     * reports the stored list or the filtered result as null or blank.
     */
    public MeshAppKey getAppKey(int appKeyIndex) {
        if (ListUtil.isNullOrBlank(mAppKeys)) return null;
        List<MeshAppKey> result = ListUtil.filter(mAppKeys,
                item -> appKeyIndex == item.getIndex());
        if (ListUtil.isNullOrBlank(result)) return null;
        return result.get(0);
    }

    public List<MeshAppKey> getAppKeys() {
        return new ArrayList<>(mAppKeys);
    }

    public long getIvIndex() {
        return mIvIndex;
    }

    public List<MeshDeviceNode> getKnownNodes() {
        return new ArrayList<>(mKnownNodes);
    }

    public List<MeshNetKey> getNetKeys() {
        return new ArrayList<>(mNetKeys);
    }

    public int getUnicast() {
        return mUnicast;
    }

    public void recordInitData(int myUnicast, long ivIndex, List<MeshDeviceNode> knownNodes,
                        List<MeshNetKey> netKeys, List<MeshAppKey> appKeys) {
        mUnicast = myUnicast;
        mIvIndex = ivIndex;
        mKnownNodes = new CopyOnWriteArrayList<>(knownNodes);
        mNetKeys = new CopyOnWriteArrayList<>(netKeys);
        mAppKeys = new CopyOnWriteArrayList<>(appKeys);
    }
}
