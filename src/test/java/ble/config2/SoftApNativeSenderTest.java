/*
 * Checks the native soft-AP sender. One test fakes a Wi-Fi connection to the appliance's access
 * point, registers the soft-AP protocol, initialises the sender and sends a config-info request
 * through the business center. It expects an OK reply that carries the device id. The other test
 * sends a request from a sender that was never initialised and expects the return code 3.
 */
package ble.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.config.json.req.SoftapGetConfigInfoReq;
import com.galdarix.uhome.config.json.resp.SoftapGetConfigInfoResp;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.thread.BusinessCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Soft-AP config through the native config library (ConfigNative): the appliance whose access point
 * the phone is on answers the config-info request; without softApInit the library refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoftApNativeSenderTest {

    /**
     * Loads both native libraries once for the class, before any test runs; a native method called
     * before its library is loaded fails with UnsatisfiedLinkError.
     */
    @BeforeClass
    public static void loadCore() {
        // as uSDKManager's static block does (uSDKManager is not in the build yet)
        System.loadLibrary("all-in-one");
        System.loadLibrary("OSDK");
    }

    @Test
    public void theSoftApDeviceAnswersWithItsIdentity() throws InterruptedException {
        WifiInfo onWasher = ShadowWifiInfo.newInstance();
        // The shadow Wi-Fi manager hands back this connection info, so the code under test finds
        // the phone on this SSID.
        shadowOf(onWasher).setSSID("U-WM-B002");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(onWasher);
        // Registration comes before init and the request; the cast of the reply to
        // SoftapGetConfigInfoResp below depends on the reply being built as that type.
        ConfigProtocol.registerSoftAP();
        SoftApNativeSender sender = new SoftApNativeSender();
        assertEquals(ErrorConst.RET_USDK_OK.getErrorId(), sender.softApInit());

        SoftapGetConfigInfoReq req = new SoftapGetConfigInfoReq();
        // The request is routed through this initialised sender.
        req.setNativeSender(sender);
        // Capacity one: the callback offers the reply into the queue and poll waits up to five
        // seconds for it; a null result means no reply came in time.
        BlockingQueue<BasicResp> answers = new ArrayBlockingQueue<>(1);
        BusinessCenter.newInstance().sendRequest(req, answers::offer);
        BasicResp resp = answers.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer", resp);
        assertEquals(ErrorConst.RET_USDK_OK.getErrorId(), resp.getErrNo());
        assertEquals("0007A8C1B002", ((SoftapGetConfigInfoResp) resp).getDevId());
        // Releases the native soft-AP session that softApInit opened; the expected code is 0.
        assertEquals(0, sender.softApUninit());
    }

    @Test
    public void aConfigWithoutInitIsRefused() {
        // No softApInit call here, so sendReq returns 3 directly, without going through the
        // business center.
        assertEquals(3, new SoftApNativeSender().sendReq(new SoftapGetConfigInfoReq()));
    }
}
