/*
 * Tests the mesh module's start and stop against the phone's Bluetooth state, and the argument
 * checks that initStack makes on an InitNodeParam. Each call passes results::offer as its
 * callback, so every answer lands in one shared queue. result() drains that queue while idling the
 * main looper, and each assertion reads the answer of the call just before it. bluetooth() keeps
 * the shadow adapter and the SDK's recorded state in step. setUp starts every test with BLE
 * reported and the adapter on, and tearDown stops the module and empties the queue so nothing
 * carries into the next test.
 */
package com.galdarix.uhome.mesh.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galdarix.uhome.mesh.api.model.InitNodeParam;
import com.galdarix.uhome.mesh.api.model.MeshAppKey;
import com.galdarix.uhome.mesh.api.model.MeshNetKey;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The mesh module's life cycle on the phone's Bluetooth, and the checks the mesh stack's start
 * makes before it reaches the vendor core.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshNetworkManagerTest {

    /**
     * Capacity 4. offer returns false instead of blocking when the queue is full, so a callback
     * never stalls, but answers past the fourth unread one are lost.
     */
    private final BlockingQueue<ErrorConst> results = new ArrayBlockingQueue<>(4);

    /**
     * Waits up to 5 seconds. Each 20 ms round first runs whatever is posted on the main looper,
     * because callbacks posted there only run when the test thread idles it. fail throws on
     * timeout, so the null return is never reached.
     */
    private ErrorConst result() throws InterruptedException {
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ErrorConst result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        fail("no answer");
        return null;
    }

    /** Turns the adapter on or off and tells the SDK, as the BLE HAL's adapter receiver does. */
    private static void bluetooth(boolean enabled) {
        // Sets the shadow adapter first, then reports the matching STATE_ON or STATE_OFF to the
        // SDK, so the adapter and the SDK's view agree.
        shadowOf(BluetoothUtils.getBluetoothAdapter()).setEnabled(enabled);
        BluetoothUtils.setBluetoothState(enabled ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
    }

    /**
     * Base param that each rejection case changes in one field. It uses unicast 0x7000 (inside
     * 1..0x7fff), ivIndex 0, ttl 4, and one net key and one app key, each at index 0 with 16
     * bytes.
     */
    private static InitNodeParam.Builder param() {
        return new InitNodeParam.Builder()
                .unicast(0x7000)
                .ivIndex(0)
                .ttl(4)
                .netKey(Collections.singletonList(new MeshNetKey(0, new byte[16])))
                .appKey(Collections.singletonList(new MeshAppKey(0, new byte[16])));
    }

    @Before
    public void setUp() {
        // Hands the SDK the Robolectric application as its context, then makes the package manager
        // report BLE and switches the adapter on, so each test starts from the same Bluetooth
        // state.
        SDKRuntime.getInstance().setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth(true);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Stops the singleton's module and idles the looper so the stop answer is delivered, then
        // clears the queue. The next test therefore neither finds the module running nor reads
        // this answer.
        MeshNetworkManager.getInstance().stopMeshModule(results::offer);
        shadowOf(Looper.getMainLooper()).idle();
        results.clear();
    }

    @Test
    public void meshModuleStartsOnlyWithBluetoothOn() throws Exception {
        // With the adapter off and the SDK told so, start is refused with ERR_USDK_BLE_NOT_OPEN.
        bluetooth(false);
        MeshNetworkManager.getInstance().startMeshModule(results::offer);
        assertEquals(ErrorConst.ERR_USDK_BLE_NOT_OPEN, result());

        bluetooth(true);
        MeshNetworkManager.getInstance().startMeshModule(results::offer);
        assertEquals(ErrorConst.RET_USDK_OK, result());
        // a second start finds the module running
        MeshNetworkManager.getInstance().startMeshModule(results::offer);
        assertEquals(ErrorConst.RET_USDK_OK, result());

        MeshNetworkManager.getInstance().stopMeshModule(results::offer);
        assertEquals(ErrorConst.RET_USDK_OK, result());
    }

    @Test
    public void stackStartRejectsWhatTheMeshCannotUse() throws Exception {
        MeshNetworkManager manager = MeshNetworkManager.getInstance();

        // A null param is refused with ERR_USDK_INVALID_PARAM.
        manager.initStack(null, results::offer);
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM, result());

        // unicast addresses are 1..0x7fff
        manager.initStack(param().unicast(0x8000).build(), results::offer);
        // 0x8000 lies one above the range, and 0 on the next call lies one below it; both are
        // refused.
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM, result());
        manager.initStack(param().unicast(0).build(), results::offer);
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM, result());

        // A negative ivIndex is refused.
        manager.initStack(param().ivIndex(-1).build(), results::offer);
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM, result());

        // An empty net key list is refused even though the app key list is filled.
        manager.initStack(param().netKey(Collections.emptyList()).build(), results::offer);
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM, result());

        // An empty app key list is refused likewise.
        manager.initStack(param().appKey(Collections.emptyList()).build(), results::offer);
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM, result());

        // Stops the module with Bluetooth off and discards that answer through result(), so the
        // next read belongs to initStack. A well-formed param is then still refused with
        // ERR_USDK_BLE_NOT_OPEN.
        bluetooth(false);
        manager.stopMeshModule(results::offer);
        result();
        manager.initStack(param().build(), results::offer);
        assertEquals(ErrorConst.ERR_USDK_BLE_NOT_OPEN, result());
    }
}
