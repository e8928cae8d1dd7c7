/*
 * Exposes a mesh network stack written in the native library coreMesh as static JNI methods, with
 * no Java-side logic. The static initializer loads the library once, when the class is first
 * initialized, and every call after that goes straight to native code. Many message and
 * configuration calls return a byte status, and MESH_MSG_STAT_INVALID_MODEL is the only status
 * named here. Addresses and key indexes are signed Java shorts, so values above 0x7FFF are passed
 * as negative numbers.
 */
package com.realsil.sdk.mesh;

import com.realsil.sdk.mesh.model.MeshNode;

import java.util.List;

public class CoreMesh {

    public static final byte MESH_MSG_STAT_INVALID_MODEL = 0x02;
    static {
        // If coreMesh cannot be found, UnsatisfiedLinkError escapes class initialization and every
        // later use of CoreMesh fails with NoClassDefFoundError.
        System.loadLibrary("coreMesh");
    }

    public native static byte lightCwrgbSet(short addr, short netAddr, byte[] data, boolean ack);

    public native static byte lightCwrgbGet(short addr, short netAddr);

    public native static void osTimerCallback(long ctx, int type);

    public native static void noticeMeshProtocalDisConnected(byte channel);

    public native static void setTtlValue(short ttlValue);

    public native static byte getTtlValue();

    /**
     * Same parameters as meshStackInit; each row of netKey and appKey is one key, so two NetKeys
     * make a two-row array.
     */
    public native static void MeshStackReInit(short addr, byte[][] netKey,
                                              byte[][] appKey, List<MeshNode> nodes, long ivIndex, long seq);

    public native static byte genericOnOffGet(short dstAddr, short netAddr);

    public native static byte[] identityKeyGen(byte[] netKey);

    public native static byte[] identityHashGen(byte[] identityKey, byte[] random, short address);

    /**
     * groupAddr is a signed short, so a group address such as 0xC000 must be passed as (short)
     * 0xC000, which is -16384.
     */
    public native static byte cfgModelSubAdd(short dstAddr, short netAddr,
                                             boolean isVirtualAddr, short groupAddr, int modeId);

    public native static void setCfgRelay(short dstAddr, byte status, byte count, byte setp);

    public native static void getCfgProxy(short dstAddr);

    public native static void getCfgRelay(short dstAddr);

    public native static void addDevKey(List<MeshNode> nodes);

    public native static void noticeMeshProtocalConnected(byte channel);

    /**
     * @deprecated 此接口已过期
     */
    @Deprecated
    public native static void CfgClientSetNetKeyIndex(short netKeyIndex);

    public native static boolean meshModelRegister(short elementAddr, int modelHandle);

    public native static void setCfgProxy(short dstAddr, byte enable);

    public native static byte[] meshK3(byte[] netKey);

    public native static boolean ProvReject();

    public native static void cfgCompoDataGet(short dstAddr, byte page);

    public native static boolean meshModelSub(short elementAddr, int moduleID, short gourpAddr);

    public native static void cfgNodeIdentitySet(short dstAddr, short netKeyIndex, byte identity);

    public native static boolean provInvite(byte num, byte[] devUuid, int expireSecond);

    public native static byte cfgNodeReset(short dstAddr);

    public native static byte sceneRecall(short addr, short appKeyIndex, short sceneNumber, byte transTime, boolean ack);

    public native static boolean proxyReceive(byte channel, byte[] data, short length);

    public native static void setMeshJniLog(boolean on, String logTag);

    public native static byte sceneStore(short addr, short appKeyIndex, short sceneNumber, boolean ack);

    public native static byte sceneDelete(short addr, short appKeyIndex, short sceneNumber, boolean ack);

    public native static void meshStartQueueAndCustomer();

    public native static byte schedulerGet(short addr, short appKeyIndex);

    /**
     * Every schedule field is its own positional argument in this order; month alone is a short,
     * so it can carry more than eight bits.
     */
    public native static byte schedulerActionSet(short addr, short appKeyIndex, byte index
            , byte year, short month, byte day, byte hour, byte minute, byte second, byte week
            , byte action, byte tTime, byte step, short scene, boolean ack);

    public native static byte sendModelData(int modleId, short addr, byte[] data, int appKeyIndex, int expire);

    /**
     * The arguments mirror the fields of MeshStackInitConfig, except that its key lists become
     * arrays of byte arrays.
     */
    public native static void meshStackInit(short addr, byte[][] netKey, byte[][] appKey, List<MeshNode> nodes,
                                            long ivIndex, long seqNum);

    /**
     * byte netKey[] is the C-style declarator and has the same type as byte[] netKey.
     */
    public native static void bindNetKeyAndAppKey(short netKeyIndex, byte netKey[], short appKeyIndex, byte[] appKey);

    public native static byte cfgModelAppUnbind(short addr, short netAddr, short appKeyIndex, int modelId);

    public native static byte cfgModelSubDelete(short addr, short netAddr,
                                                boolean isVirtualAddr, short groupAddr, int modelId);

    public native static void cfgAppKeyAdd(short addr, short netAddr, short netKeyIndex, byte[] appKey);

    public native static void cfgModelAppBind(short addr, short netAddr, short appKeyIndex, int modelId);

    public native static void cfgAppKeyDelete(short addr, short netAddr, short appKeyIndex);

    public native static byte genericOnOffSet(short dstAddr, short netAddr, boolean on, byte tid, boolean ack);

    /**
     * Takes the key and counter arguments of meshStackInit but no node list.
     */
    public native static void meshChangeNetwork(short addr, byte[][] netKey, byte[][] appKey, long ivIndex, long seqNum);

    public native static byte[] meshFastProvEncrypyKey(byte[] key, byte[] data);

    /**
     * length is a short, so it can describe at most 32767 addresses.
     */
    public native static boolean proxyCfgAddRemoveAddr(short addr, boolean isAdd, short[] addresses, short length);

    /**
     * This method, proxyFilterRemoveAddr and proxyCfgSetFilterType name their target by an int
     * proxyHandle instead of a short address.
     */
    public native static byte proxyFilterAddAddr(int proxyHandle, short addr);

    public native static byte proxyFilterRemoveAddr(int proxyHandle, short addr);

    public native static boolean proxyCfgSetFilterType(int proxyHandle, int type);
}
