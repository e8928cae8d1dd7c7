/*
 * Checks that a node identity advertisement, given as a hash and a random value, is recognised for
 * one unicast address and rejected for the next address up. The manager is initialised with the
 * application first. The mesh stack is then set up with a single network key, and only after that
 * do both address checks run against the same hash and random.
 */
package com.realsil.sdk.mesh;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Node identity advertising: the hash is rebuilt in the mesh core (libcoreMesh) from the network
 * key and matched against the advertised one (the mesh profile's sample data).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtkMeshManagerTest {

    @Test
    public void anAdvertisedNodeIdentityMatchesOnlyItsOwnAddress() {
        RtkMeshManager.initial(RuntimeEnvironment.getApplication());
        List<byte[]> netKeys = new ArrayList<>();
        netKeys.add(hex("7dd7364cd842ad18c17c2b820c84c3d6"));
        CoreMeshAdapter.getInstance().meshStackInit(new MeshStackInitConfig((short) 0x0001, netKeys,
                new ArrayList<>(), new ArrayList<>(), 0x12345678L, 0L));

        byte[] hash = hex("00861765aefcc57b");
        byte[] random = hex("34ae608fbbc1f2c6");
        assertTrue(RtkMeshManager.getInstance().isNodeIdentifyAdvAddress(0x1201, hash, random));
        // The address one above the matching one must fail with the identical hash and random, so
        // a match depends on the address and not only on the key.
        assertFalse(RtkMeshManager.getInstance().isNodeIdentifyAdvAddress(0x1202, hash, random));
    }

    /**
     * Turns a hex string into bytes, two characters per byte; "fe" becomes 254, which the cast
     * stores as -2. A 16-character string gives 8 bytes, and an odd-length string loses its last
     * character because the length is halved with truncation.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
