package com.galdarix.uhome.search.service;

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
 * The native network search (type 1): its finds come up as device_update_notify packets through
 * the receiver set on the SearchNative.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchNativeTest {

    @BeforeClass
    public static void loadCore() {
        // as uSDKManager's static block does (uSDKManager is not in the build yet)
        System.loadLibrary("all-in-one");
        System.loadLibrary("OSDK");
    }

    @Test
    public void lanSearchReportsTheAppliancesOnTheWifi() throws InterruptedException {
        BlockingQueue<String> packets = new ArrayBlockingQueue<>(8);
        SearchNative search = new SearchNative();
        search.setUserPackageReceive(packets::offer);

        assertEquals(0, search.startSearch(1));
        JSONObject found = JSON.parseObject(packets.poll(5, TimeUnit.SECONDS)).getJSONObject("device_update_notify");
        assertEquals("0007A8C1A001", found.getString("devId"));
        assertEquals("local", found.getString("module"));
        assertEquals(0, search.stopSearch(1));
    }
}
