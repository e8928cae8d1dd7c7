/*
 * Lists the open-window devices the cloud holds under one module id, then binds the one listed
 * device to the signed-in user. The bind step takes the OpenWindowDeviceBindInfo that the listing
 * returned, so the two steps run in that order. The test checks the resulting family in the cloud
 * state.
 */
package com.galdarix.uhome.usdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Open-window bind: the water dispenser on its own mobile link keeps a bind window open in the
 * cloud under its module; the signed-in user lists the module's open windows and binds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CellularBindingTest {

    private static final String MODULE_ID = "861234050040040";
    private static final String DISPENSER = "0007A8C1B040";

    @Rule
    public final CloudRule cloud = new CloudRule();

    @Test
    public void theModulesOpenWindowApplianceIsListedAndBoundToTheUser() throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CloudState.User ann = BindingTest.signIn(cloud, results);

        CellularDeviceBindInfo module = ((CellularDeviceBindInfo.Builder) new CellularDeviceBindInfo.Builder()
                .moduleID(MODULE_ID).timeout(30)).build();
        // The list arrives as the success data, so it is checked to be a List before its single
        // entry is read.
        Binding.getSingleInstance().getOpenWindowDevices(module, BindingTest.into(results));
        Object listed = BindingTest.next(results, 60);
        assertTrue("no open-window list: " + listed, listed instanceof List);
        List<?> windows = (List<?>) listed;
        assertEquals(1, windows.size());
        OpenWindowDeviceBindInfo dispenser = (OpenWindowDeviceBindInfo) windows.get(0);
        assertEquals(DISPENSER, dispenser.getDeviceId());

        Binding.getSingleInstance().bindOpenWindowDevice(dispenser, BindingTest.into(results));
        // The open-window bind reports the device id itself as its success data.
        assertEquals(DISPENSER, BindingTest.next(results, 60));
        // The appliance is looked up by user as well as by id, and it must sit in the user's first
        // family.
        CloudState.Device inCloud = cloud.state().device(ann, DISPENSER);
        assertNotNull("not the user's appliance in the cloud", inCloud);
        assertEquals(ann.families.get(0).familyId, inCloud.familyId);
    }
}
