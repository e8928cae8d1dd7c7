/*
 * Drives RtkCoreMeshWrapper, the singleton over the mesh stack, through initStack, node
 * registration and two configuration calls. Each call answers through a callback the test turns
 * into a one-slot queue and polls for up to 5 seconds. The first test starts the stack with no
 * nodes and adds one afterwards with addKnownNodes; startedWith instead puts the node in
 * initStack's node list. setAppKey and rmModelFromGroup answer with a uSDKError whose code is
 * compared with RET_USDK_OK's id. No @Before runs, so each test prepares context, BLE feature and
 * adapter itself.
 */
package com.galdarix.uhome.mesh.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;

import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshDeviceNode;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The mesh stack (libcoreMesh) behind the SDK's wrapper: after the stack is initialised and a node
 * is known, adding the app key to it is confirmed by the stack; a node the stack doesn't know
 * answers with the stack's status as the error.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtkCoreMeshWrapperTest {

    @Test
    public void theStackConfirmsTheAppKeyOfAKnownNode() throws InterruptedException {
        // Same preparation as startedWith: SDK context, BLE feature reported, adapter on. The
        // wrapper is a singleton shared by all three tests.
        Application app = RuntimeEnvironment.getApplication();
        SDKRuntime.getInstance().setContext(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RtkCoreMeshWrapper mesh = RtkCoreMeshWrapper.getInstance();

        // One net key and one app key, both at index 0, filled with different bytes by bytes().
        List<MeshNetKey> netKeys = new ArrayList<>();
        netKeys.add(new MeshNetKey(0, bytes(0x11)));
        List<MeshAppKey> appKeys = new ArrayList<>();
        appKeys.add(new MeshAppKey(0, bytes(0x22)));
        BlockingQueue<ErrorConst> started = new ArrayBlockingQueue<>(1);
        // Starts the stack with an empty node list. The callback's ErrorConst must be RET_USDK_OK
        // within 5 seconds; on timeout poll returns null and assertEquals fails.
        mesh.initStack(0x0001, 0L, 5, new ArrayList<>(), netKeys, appKeys, started::offer);
        assertEquals(ErrorConst.RET_USDK_OK, started.poll(5, TimeUnit.SECONDS));
        // Registers node 0x0102 after the start. Its own answer is ignored; the following
        // setAppKey is the check.
        mesh.addKnownNodes(new MeshDeviceNode(0x0102, bytes(0x33), 1), error -> { });

        // Known node 0x0102 answers with RET_USDK_OK's id. 0x0300 was never added, and the second
        // assertion only demands that its code differs from OK.
        assertEquals(ErrorConst.RET_USDK_OK.getErrorId(), setAppKey(mesh, 0x0102).getCode());
        assertNotEquals(ErrorConst.RET_USDK_OK.getErrorId(), setAppKey(mesh, 0x0300).getCode());
    }

    @Test
    public void aNodeKnownWhenTheStackStartsIsConfirmed() throws InterruptedException {
        // Here the node is in the list given to initStack rather than added afterwards.
        RtkCoreMeshWrapper mesh = startedWith(new MeshDeviceNode(0x0104, bytes(0x44), 1));

        assertEquals(ErrorConst.RET_USDK_OK.getErrorId(), setAppKey(mesh, 0x0104).getCode());
    }

    @Test
    public void removingAModelFromAGroupIsConfirmed() throws InterruptedException {
        RtkCoreMeshWrapper mesh = startedWith(new MeshDeviceNode(0x0106, bytes(0x55), 1));

        BlockingQueue<uSDKError> removed = new ArrayBlockingQueue<>(1);
        // Called with 0x0106, the address startedWith gave the stack. assertNotNull turns a
        // timeout into a named failure before the code is compared.
        mesh.rmModelFromGroup(0x0106, 0x1000, 0, 0xC000, removed::offer);
        uSDKError answer = removed.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer for the removal", answer);
        assertEquals(ErrorConst.RET_USDK_OK.getErrorId(), answer.getCode());
    }

    /** Starts the stack with one node it knows and returns the wrapper once the stack confirms the start. */
    private static RtkCoreMeshWrapper startedWith(MeshDeviceNode node) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        SDKRuntime.getInstance().setContext(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RtkCoreMeshWrapper mesh = RtkCoreMeshWrapper.getInstance();

        BlockingQueue<ErrorConst> started = new ArrayBlockingQueue<>(1);
        // Uses the same key bytes as the first test; only how the node reaches the stack differs.
        mesh.initStack(0x0001, 0L, 5, new ArrayList<>(Arrays.asList(node)), Arrays.asList(new MeshNetKey(0, bytes(0x11))),
                Arrays.asList(new MeshAppKey(0, bytes(0x22))), started::offer);
        // Fails inside the helper if the start isn't confirmed within 5 seconds, so callers get a
        // started wrapper or no return at all.
        assertEquals(ErrorConst.RET_USDK_OK, started.poll(5, TimeUnit.SECONDS));
        return mesh;
    }

    private static uSDKError setAppKey(RtkCoreMeshWrapper mesh, int unicast) throws InterruptedException {
        BlockingQueue<uSDKError> answers = new ArrayBlockingQueue<>(1);
        // Sends setAppKey for the given unicast with the two zero arguments used throughout. A
        // timeout throws an AssertionError naming the node instead of returning null.
        mesh.setAppKey(unicast, 0, 0, answers::offer);
        uSDKError answer = answers.poll(5, TimeUnit.SECONDS);
        if (answer == null) {
            throw new AssertionError("no answer for node " + unicast);
        }
        return answer;
    }

    private static byte[] bytes(int fill) {
        // Returns a 16-byte key with every byte set to fill; for example, 0x11 gives sixteen 0x11
        // bytes. The different fills keep each test's keys apart.
        byte[] key = new byte[16];
        Arrays.fill(key, (byte) fill);
        return key;
    }
}
