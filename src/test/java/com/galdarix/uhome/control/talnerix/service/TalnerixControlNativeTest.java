package com.galdarix.uhome.control.talnerix.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Talnerix control module: a request handed to callbackString is answered through the
 * receiver of the native object, with the request's sn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TalnerixControlNativeTest {

    @BeforeClass
    public static void loadCore() {
        // as uSDKManager's static block does (uSDKManager is not in the build yet)
        System.loadLibrary("all-in-one");
        System.loadLibrary("OSDK");
    }

    @Test
    public void aConnectedDeviceAnswersAnAttributeRead() throws InterruptedException {
        BlockingQueue<String> packets = new ArrayBlockingQueue<>(16);
        TalnerixControlNative control = new TalnerixControlNative();
        control.setUserPackageReceive(packets::offer);

        assertEquals(0, control.callbackString("{\"talnerix_device_req\":{\"devId\":\"0007A8C1A001\",\"type\":0,\"from\":3,\"sn\":7}}"));
        assertEquals(0, next(packets, "talnerix_device_resp").getIntValue("errNo"));

        assertEquals(0, control.callbackString("{\"talnerix_device_attr_read_req\":{\"devId\":\"0007A8C1A001\",\"name\":\"operationMode\",\"from\":3,\"sn\":8}}"));
        JSONObject read = next(packets, "talnerix_device_attr_read_resp");
        assertEquals(8, read.getIntValue("sn"));
        assertEquals("cool", read.getString("value"));
    }

    /** The next packet of that protocol (notifications in between are skipped). */
    private static JSONObject next(BlockingQueue<String> packets, String protocol) throws InterruptedException {
        for (String packet = packets.poll(5, TimeUnit.SECONDS); packet != null; packet = packets.poll(5, TimeUnit.SECONDS)) {
            JSONObject body = JSON.parseObject(packet).getJSONObject(protocol);
            if (body != null) {
                return body;
            }
        }
        throw new AssertionError("no " + protocol);
    }
}
