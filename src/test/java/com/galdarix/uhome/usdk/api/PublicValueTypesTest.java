/*
 * Checks plain value types without Robolectric or a started SDK. It covers the uSDKStartOptions
 * defaults from an empty Builder, and that build() fixes the values so later Builder calls do not
 * reach built options. It also checks how DeviceSleepState and uSDKDeviceNetQualityLevel map known
 * and unknown codes.
 */
package com.galdarix.uhome.usdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PublicValueTypesTest {

    @Test
    public void startOptionsHaveTheDocumentedDefaults() {
        uSDKStartOptions options = new uSDKStartOptions.Builder().build();

        // An empty Builder leaves the numeric options at 0, three flags on, the local list cache
        // off and the app id and executor null.
        assertEquals(0, options.getFeatures());
        assertEquals(0, options.getArea());
        assertEquals(0, options.getBusinessType());
        assertTrue(options.isBleSearchControllableDevice());
        assertTrue(options.isAutoUpdateRouterInfo());
        assertTrue(options.isGetAPPVirtualGroupDevice());
        assertFalse(options.isUseDevListLocalCache());
        assertNull(options.getAppID());
        assertNull(options.getToAppExecutor());
    }

    @Test
    public void builtOptionsAreASnapshotOfTheBuilder() {
        uSDKStartOptions.Builder builder = new uSDKStartOptions.Builder()
                .setAppID("app").setAppKey("key").setArea(2).setFeatures(5)
                .isBleSearchControllableDevice(false).useDevListLocalCache(true);
        uSDKStartOptions options = builder.build();

        // These calls come after build(), and the assertions below show that options keeps app and
        // 2.
        builder.setAppID("other").setArea(9);

        assertEquals("app", options.getAppID());
        assertEquals("key", options.getAppKey());
        assertEquals(2, options.getArea());
        assertEquals(5, options.getFeatures());
        assertFalse(options.isBleSearchControllableDevice());
        assertTrue(options.isUseDevListLocalCache());
    }

    @Test
    public void unknownCodesFallBack() {
        assertEquals(DeviceSleepState.DeviceSleepStateSleeping, DeviceSleepState.getStateByCode(1));
        // 42 maps to Unsleeping. Quality code 4 gives Poor, while 5, one above it, falls back to
        // UnKnown.
        assertEquals(DeviceSleepState.DeviceSleepStateUnsleeping, DeviceSleepState.getStateByCode(42));
        assertEquals(uSDKDeviceNetQualityLevel.uSDKDeviceNetQualityLevelPoor,
                uSDKDeviceNetQualityLevel.getNetworkQualityState(4));
        assertEquals(uSDKDeviceNetQualityLevel.uSDKDeviceNetQualityLevelUnKnown,
                uSDKDeviceNetQualityLevel.getNetworkQualityState(5));
    }
}
