/*
 * Checks NFCUtil's two cloud calls. updateNFCDeviceInfo writes an NFCInfo for a device bound to
 * the user, and parseNFCTagData reads a tag URL and resolves it to the stored info. setUp gives
 * the CloudRule's state an app, a user and a binding, and gives the SDK runtime the matching app
 * id, key and login token, so requests run as that user. Every call answers through callback(),
 * which queues either the data or the uSDKError. result() drives the main looper while it waits,
 * and each read is paired with the call just made.
 */
package com.galdarix.uhome.nfc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.SDKRuntime;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * An NFC tag names an appliance by its serial number: the app writes the tag's info to the cloud
 * for a bound appliance, and reading the tag gives back the appliance's cloud info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NFCUtilTest {

    @Rule
    public final CloudRule cloud = new CloudRule();

    /**
     * Holds success data, "ok" for a success without data, or the uSDKError of a failure.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);

    private <T> ICallback<T> callback() {
        return new ICallback<T>() {
            @Override
            public void onSuccess(T data) {
                // ArrayBlockingQueue rejects null, so a success without data is stored as "ok";
                // the update's success reads as that.
                results.offer(data == null ? "ok" : data);
            }

            @Override
            public void onFailure(uSDKError error) {
                results.offer(error);
            }
        };
    }

    /** The listeners run on the main looper, which the test thread drives. */
    private Object result() throws InterruptedException {
        // Waits up to 10 seconds, idling the main looper every 20 ms round so listeners posted
        // there run; fails on timeout.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        fail("no answer");
        return null;
    }

    @Before
    public void setUp() {
        // The app id and key registered here match those set on the runtime below. The user is
        // bound to dev-1 of type washer with an empty map.
        cloud.state().registerApp("app-test", "key-test");
        CloudState.User user = cloud.state().addUser("user@test", "secret");
        cloud.state().bind(user, null, "dev-1", "washer", Map.of());
        SDKRuntime runtime = SDKRuntime.getInstance();
        runtime.setContext(RuntimeEnvironment.getApplication());
        runtime.setArea(3);
        runtime.setAppId("app-test");
        runtime.setAppKey("key-test");
        runtime.setAppVersion("5.3.0");
        // The token comes from logging that user in, so requests run as the owner of dev-1.
        runtime.setToken(cloud.state().login("user@test", "secret"));
    }

    /**
     * Fills every field the read-back test compares, taking device id and serial number from the
     * caller.
     */
    private static NFCInfo info(String deviceId, String serialNumber) {
        NFCInfo info = new NFCInfo();
        info.setDeviceID(deviceId);
        info.setNFCSerialNumber(serialNumber);
        info.setProductCode("AB12");
        info.setMAC("A1B2C3D4E5F6");
        info.setHwProductID("HW7");
        return info;
    }

    @Test
    public void tagOfAnUpdatedApplianceResolvesToItsCloudInfo() throws Exception {
        // The update succeeds without data, so it arrives as "ok".
        NFCUtil.updateNFCDeviceInfo(info("dev-1", "SN-42"), callback());
        assertEquals("ok", result());

        // The tag's nsn is SN-42, the serial just written, and c is shop_01.
        NFCUtil.parseNFCTagData("https://nfc.example/d?untype=2&nsn=SN-42&c=shop_01", callback());

        Object result = result();
        assertTrue(String.valueOf(result), result instanceof NFCInfo);
        NFCInfo info = (NFCInfo) result;
        assertEquals("dev-1", info.getDeviceID());
        assertEquals("SN-42", info.getNFCSerialNumber());
        assertEquals("A1B2C3D4E5F6", info.getMAC());
        assertEquals("AB12", info.getProductCode());
        assertEquals("HW7", info.getHwProductID());
        // custom is the tag's own value, not the cloud's
        assertEquals("shop_01", info.getCustom());
    }

    @Test
    public void incompleteInputFailsBeforeAnyRequest() throws Exception {
        // A tag URL carrying only mac is refused with code -10001.
        NFCUtil.parseNFCTagData("https://nfc.example/d?mac=A1B2C3D4E5F6", callback());
        assertEquals(-10001, ((uSDKError) result()).getCode());

        NFCInfo noProduct = info("dev-1", "SN-42");
        // Same info as the good case with only the product code removed, so the description names
        // that field.
        noProduct.setProductCode(null);
        NFCUtil.updateNFCDeviceInfo(noProduct, callback());
        uSDKError error = (uSDKError) result();
        assertEquals(-10001, error.getCode());
        assertEquals("productCode is required!", error.getDescription());
    }

    @Test
    public void cloudRefusalsReachTheCaller() throws Exception {
        // An nsn the cloud never stored is refused, and so is an update for a device id not bound
        // to this user; both arrive as uSDKError.
        NFCUtil.parseNFCTagData("https://nfc.example/d?nsn=SN-unknown", callback());
        Object unknownTag = result();
        assertTrue(String.valueOf(unknownTag), unknownTag instanceof uSDKError);

        NFCUtil.updateNFCDeviceInfo(info("dev-of-someone-else", "SN-7"), callback());
        Object foreignDevice = result();
        assertTrue(String.valueOf(foreignDevice), foreignDevice instanceof uSDKError);
        // The cloud's refusal reaches the caller with a description.
        assertNotNull(((uSDKError) foreignDevice).getDescription());
    }
}
