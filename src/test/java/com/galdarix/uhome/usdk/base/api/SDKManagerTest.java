/*
 * Drives the SDK's start through the loaded native libraries, and also checks two small pieces of
 * state handling that need no native core. The start test keeps a fixed order: the runtime gets
 * the application context, then init, then start, then the module start. The module start answers
 * asynchronously, so its answer is caught in a one-slot queue.
 */
package com.galdarix.uhome.usdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galdarix.library.json.JSON;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;
import com.galdarix.uhome.usdk.base.utils.ConfigInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's start over its native core: init, the core's start and the module start, whose answer
 * comes back through the native receive path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKManagerTest {

    /**
     * Runs once before any test, so both libraries are loaded before the first native call in the
     * start path.
     */
    @BeforeClass
    public static void loadCore() {
        // as uSDKManager's static block does (uSDKManager is not in the build yet)
        System.loadLibrary("all-in-one");
        System.loadLibrary("OSDK");
    }

    @Test
    public void startRunsTheNativeCoreAndTheModuleStartIsAnswered() throws InterruptedException {
        SDKRuntime.getInstance().setContext(RuntimeEnvironment.getApplication());
        assertEquals(ErrorConst.RET_USDK_OK, SDKManager.getInstance().init());

        // start() returns an error object rather than an ErrorConst, so its numeric code is
        // compared with the constant's id. A nonzero profile handle afterwards shows that the core
        // handed one back.
        assertEquals(ErrorConst.RET_USDK_OK.getErrorId(), SDKManager.getInstance().start().getCode());
        assertNotEquals(0L, SDKBaseService.getInstance().getProfileHandle());

        BlockingQueue<ErrorConst> answers = new ArrayBlockingQueue<>(1);
        // The callback is the queue's offer, so the answer may come from any thread. poll waits up
        // to five seconds and returns null on silence, which the not-null assert reports.
        SDKManager.getInstance().startModule(false, answers::offer);
        ErrorConst answer = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull("module start not answered", answer);
        assertEquals(ErrorConst.RET_USDK_OK, answer);
    }

    @Test
    public void settingTheDnConfigFlagReportsWhetherItChanged() {
        // The flag starts unset. The first set to true changes it and returns true; the repeat
        // finds it already true and returns false.
        ConfigurableDeviceInfo info = new ConfigurableDeviceInfo();
        assertTrue(info.setSuppDNConfig(true));
        assertFalse(info.setSuppDNConfig(true));
        assertTrue(info.isSuppDNConfig());
    }

    @Test
    public void theQuickPingIntervalIsReadApartFromTheNormalOne() {
        // The JSON key initTimeInterval fills the field initNormalTimeInterval, so the key and the
        // field name differ. The values 10 and 5 keep the two intervals apart.
        ConfigInfo info = JSON.parseObject("{\"initTimeInterval\":10,\"initQuickTimeInterval\":5}", ConfigInfo.class);
        assertEquals(10, info.initNormalTimeInterval);
        assertEquals(5, info.initQuickTimeInterval);
    }
}
