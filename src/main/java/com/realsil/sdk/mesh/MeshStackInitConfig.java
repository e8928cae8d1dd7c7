/*
 * Bundles the values needed to start the mesh stack. The constructor sets them all into public
 * fields. Adds a range check on the source address and a multi-line text dump.
 */
package com.realsil.sdk.mesh;

import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.mesh.model.MeshNode;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MeshStackInitConfig {
    public short src;

    /**
     * NetKey 列表
     */
    public List<byte[]> netKeys;

    /**
     * ApplicationKey 列表
     */
    public List<byte[]> appKeys;

    /**
     * node节点信息
     */
    public List<MeshNode> meshNodeList;

    /**
     * 网络的 IV Index
     */
    public long ivIndex;

    /**
     * 本地发送 Mesh 消息时，所使用的 Sequence Number
     */
    public long seqNum;

    public MeshStackInitConfig(short src, List<byte[]> netKeys, List<byte[]> appKeys,
                               List<MeshNode> meshNodeList, long ivIndex, long seqNum) {
        this.src = src;
        this.netKeys = netKeys;
        this.appKeys = appKeys;
        this.meshNodeList = meshNodeList;
        this.ivIndex = ivIndex;
        this.seqNum = seqNum;
    }

    public boolean isSrcValid() {
        // short is signed, so anything from 0x8000 up arrives negative and fails the lower bound;
        // (short) 0x8001 is -32767, and 0x0000 is rejected too.
        return src >= 0x0001 && src <= 0x7fff;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("MeshStackInitConfig{");
        builder.append(String.format(Locale.US, "\n\tsrc=%d, ivIndex=%d, seqNum=%d", src, ivIndex, seqNum));
        // Only the first NetKey and AppKey are printed; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        builder.append(String.format("\n\tnetKey=%s,appKey=%s", DataConverter.bytes2Hex(netKeys.get(0)), DataConverter.bytes2Hex(appKeys.get(0))));
        builder.append("\n\tnodes:");
        // A null or empty node list leaves the nodes heading with nothing under it.
        if (meshNodeList != null && meshNodeList.size() > 0) {
            Iterator<MeshNode> iterator = meshNodeList.iterator();
            while (iterator.hasNext()) {
                MeshNode meshNode = iterator.next();
                builder.append(String.format(Locale.US, "\n\t\tunicastAddr=%d, elementNum=%d, devKeys=%s", meshNode.unicastAddr, meshNode.elementNum, DataConverter.bytes2Hex(meshNode.devKeys)));
            }
        }
        builder.append("\n}");
        return builder.toString();
    }
}
