/*
 * Keeps a mesh network in memory: provisioned nodes by unicast address, the registered vendor
 * models, and whether the stack is up and a provisioning is in progress. Calls are answered
 * through CoreMeshAdapter callbacks scheduled on the core's thread. A config call's status depends
 * only on whether its address belongs to a known node. Provisioning hands out the next free
 * address above the phone's own address, with a random 16-byte device key.
 */
package standin.usdk;

import com.realsil.sdk.mesh.CoreMeshAdapter;
import com.realsil.sdk.mesh.model.MeshNode;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the device core stand-in (see NativeCore): the mesh stack behind CoreMesh
 * (libcoreMesh). It keeps the network (keys, IV index, the provisioned nodes by unicast address)
 * and answers through CoreMeshAdapter's callbacks, as the native stack calls its Java side:
 * provisioning gives the next free unicast address and a fresh device key, config-client messages
 * to a known node succeed (to an unknown one they fail), vendor data to a node reports its
 * transfer. The node identity key and hash follow the mesh profile (k1 over AES-CMAC, e).
 */
final class MeshCore {

    private static final byte STATUS_OK = 0;
    private static final byte STATUS_INVALID_ADDRESS = 1;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** unicast address -> element count */
    private static final Map<Integer, Integer> NODES = new ConcurrentHashMap<>();
    private static final Set<Integer> VENDOR_MODELS = ConcurrentHashMap.newKeySet();
    private static volatile boolean stackInited;
    private static volatile boolean provisioning;
    private static volatile int ownAddress;

    private MeshCore() {
    }

    static Object call(String method, Object[] args) {
        switch (method) {
            case "meshStackInit":
                ownAddress = (Short) args[0] & 0xffff;
                stackInited = true;
                addNodes((List<?>) args[3]);
                return null;
            case "addDevKey":
                addNodes((List<?>) args[0]);
                return null;
            // The TTL passed here is dropped, unlike in a Bluetooth mesh stack, which applies it
            // to the messages it sends.
            case "setTtlValue":
            case "setMeshJniLog":
            case "osTimerCallback":
                return null;
            case "provInvite":
                return invite();
            case "ProvReject":
                boolean was = provisioning;
                provisioning = false;
                return was;
            case "cfgAppKeyAdd":
                int netKeyIndex = (Short) args[2];
                answer(() -> adapter().meshCfgAppKeyAddComplete(status(args[0]), netKeyIndex, 0));
                return null;
            case "cfgModelAppBind":
                int element = (Short) args[1] & 0xffff;
                int appKeyIndex = (Short) args[2];
                int model = (Integer) args[3];
                answer(() -> adapter().meshCfgBindModelToAppComplete(status(args[0]), model, appKeyIndex, element));
                return null;
            case "cfgAppKeyDelete":
                return null;
            case "cfgModelAppUnbind":
                return status(args[0]);
            case "cfgModelSubAdd":
            case "cfgModelSubDelete":
                byte sub = status(args[0]);
                answer(() -> adapter().meshCfgBindModelToGroupComplete(sub == STATUS_OK));
                return sub;
            case "cfgNodeReset":
                boolean removed = NODES.remove((Short) args[0] & 0xffff) != null;
                answer(() -> adapter().meshCfgResetNodeResult(removed));
                return removed ? STATUS_OK : STATUS_INVALID_ADDRESS;
            case "cfgNodeIdentitySet":
                byte identityStatus = status(args[0]);
                answer(() -> adapter().meshCfgNodeIdentityStatusComplete(identityStatus, (Byte) args[2], (Short) args[1]));
                return null;
            case "proxyCfgSetFilterType":
                return stackInited;
            case "meshModelRegister":
                VENDOR_MODELS.add((Integer) args[1]);
                return stackInited;
            case "sendModelData":
                return send((Integer) args[0], (Short) args[1] & 0xffff, (byte[]) args[2]);
            case "identityKeyGen":
                return identityKey((byte[]) args[0]);
            case "identityHashGen":
                return identityHash((byte[]) args[0], (byte[]) args[1], (Short) args[2]);
            default:
                throw new UnsatisfiedLinkError("CoreMesh." + method);
        }
    }

    private static CoreMeshAdapter adapter() {
        return CoreMeshAdapter.getInstance();
    }

    private static void answer(Runnable callback) {
        NativeCore.later(0, () -> {
            if (adapter() != null) {
                callback.run();
            }
        });
    }

    private static void addNodes(List<?> nodes) {
        for (Object node : nodes == null ? List.of() : nodes) {
            MeshNode meshNode = (MeshNode) node;
            NODES.put(meshNode.unicastAddr & 0xffff, Math.max(1, meshNode.elementNum));
        }
    }

    private static byte status(Object address) {
        return NODES.containsKey((Short) address & 0xffff) ? STATUS_OK : STATUS_INVALID_ADDRESS;
    }

    /** Provisions the device being invited: the next free unicast address, a fresh device key. */
    private static boolean invite() {
        if (!stackInited || provisioning) {
            return false;
        }
        provisioning = true;
        // The provisioning finishes on its own after 20 ms and exchanges nothing with any device.
        // A Bluetooth mesh stack instead runs the provisioning protocol with the invited device
        // and can fail it.
        NativeCore.later(20, () -> {
            if (!provisioning) {
                return;
            }
            provisioning = false;
            int address = ownAddress + 1;
            while (NODES.containsKey(address)) {
                address++;
            }
            NODES.put(address, 1);
            byte[] devKey = new byte[16];
            RANDOM.nextBytes(devKey);
            final short unicast = (short) address;
            if (adapter() != null) {
                adapter().meshProvisionComplete(STATUS_OK, (byte) 0, devKey, unicast, (byte) 1, "");
            }
        });
        return true;
    }

    private static byte send(int model, int address, byte[] data) {
        if (!VENDOR_MODELS.contains(model) || !NODES.containsKey(address) || data == null) {
            return STATUS_INVALID_ADDRESS;
        }
        answer(() -> adapter().onVendorModelDatatrans(data.length));
        return STATUS_OK;
    }

    /** IdentityKey = k1(NetKey, s1("nkik"), "id128" || 0x01). */
    static byte[] identityKey(byte[] netKey) {
        if (netKey == null) {
            return null;
        }
        byte[] salt = cmac(new byte[16], "nkik".getBytes(StandardCharsets.US_ASCII));
        byte[] t = cmac(salt, netKey);
        byte[] p = Arrays.copyOf("id128".getBytes(StandardCharsets.US_ASCII), 6);
        p[5] = 0x01;
        return cmac(t, p);
    }

    /** Hash = e(IdentityKey, 48 zero bits || Random || address), its last 64 bits. */
    static byte[] identityHash(byte[] identityKey, byte[] random, short address) {
        if (identityKey == null || random == null || random.length != 8) {
            return null;
        }
        byte[] block = new byte[16];
        System.arraycopy(random, 0, block, 6, 8);
        block[14] = (byte) (address >>> 8);
        block[15] = (byte) address;
        return Arrays.copyOfRange(aes(identityKey, block), 8, 16);
    }

    private static byte[] aes(byte[] key, byte[] block) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-CMAC (RFC 4493). */
    static byte[] cmac(byte[] key, byte[] message) {
        byte[] k1 = shift(aes(key, new byte[16]));
        byte[] k2 = shift(k1);
        int blocks = Math.max(1, (message.length + 15) / 16);
        boolean complete = message.length > 0 && message.length % 16 == 0;
        byte[] last = new byte[16];
        int offset = (blocks - 1) * 16;
        for (int i = 0; i < 16; i++) {
            if (offset + i < message.length) {
                last[i] = message[offset + i];
            } else if (offset + i == message.length) {
                last[i] = (byte) 0x80;
            }
            last[i] ^= complete ? k1[i] : k2[i];
        }
        byte[] x = new byte[16];
        for (int b = 0; b < blocks - 1; b++) {
            for (int i = 0; i < 16; i++) {
                x[i] ^= message[b * 16 + i];
            }
            x = aes(key, x);
        }
        for (int i = 0; i < 16; i++) {
            x[i] ^= last[i];
        }
        return aes(key, x);
    }

    /** Subkey step: shift left by one bit, xor 0x87 into the last byte when the top bit was set. */
    private static byte[] shift(byte[] in) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) ((in[i] << 1) | (i < 15 ? (in[i + 1] & 0xff) >>> 7 : 0));
        }
        if ((in[0] & 0x80) != 0) {
            out[15] ^= (byte) 0x87;
        }
        return out;
    }
}
