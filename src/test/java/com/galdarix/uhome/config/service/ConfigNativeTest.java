package com.galdarix.uhome.config.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.JSONObject;
import com.galdarix.uhome.config.json.req.SoftapGetConfigInfoReq;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.error.SdkException;

/**
 * Soft-AP config through the native config library: a request given to softAPConfig is answered by
 * the appliance whose access point the phone is on; without softAPInit the library refuses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigNativeTest {

    @BeforeClass
    public static void loadCore() {
        // as uSDKManager's static block does (uSDKManager is not in the build yet)
        System.loadLibrary("all-in-one");
        System.loadLibrary("OSDK");
    }

    @Test
    public void theSoftApDeviceAnswersWithItsIdentity() throws Exception {
        BlockingQueue<String> packets = new ArrayBlockingQueue<>(4);
        ConfigNative config = new ConfigNative();
        config.setUserPackageReceive(packets::offer);
        config.softAPInit();

        SoftapGetConfigInfoReq req = new SoftapGetConfigInfoReq();
        req.setSn(41);
        assertEquals(0, config.softAPConfig(req.buildJson()));

        JSONObject resp = JSON.parseObject(packets.poll(5, TimeUnit.SECONDS)).getJSONObject("softap_get_config_info_resp");
        assertEquals(41, resp.getIntValue("sn"));
        assertEquals(0, resp.getIntValue("errNo"));
        assertEquals("0007A8C1B002", resp.getString("devId"));
        assertEquals(0, config.softAPUninit());
    }

    @Test
    public void aConfigWithoutInitIsRefused() {
        ConfigNative config = new ConfigNative();
        SdkException e = assertThrows(SdkException.class, () -> config.softAPConfig(new SoftapGetConfigInfoReq().buildJson()));
        assertEquals(3, e.getErrorCode());
    }
}
