/*
 * Process-wide holder for the device plugin's shared objects and its action registration. A lazily
 * built singleton keeps the device manager (taken from UpDeviceInjection when none was set), a
 * scheduler, and the Flutter and Nebula device-change observers. The two family-id subscribe
 * actions live in static fields keyed by platform. registerAction maps each action name to an
 * action class name in PluginActionManager and finishes with initBatch, which registers the batch
 * subscribe name through a factory that creates and caches the platform's subscribe action on
 * first use.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin;

import com.galdarix.uhome.updevice.UpDeviceCenter;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.common.UpDeviceScheduler;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.SubscribeDeviceChangeByFamilyIdAction;

import java.util.concurrent.atomic.AtomicBoolean;

public class UpPluginDeviceManager {

    /**
     * Holder class: INSTANCE is created when getInstance first touches Singleton, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static final class Singleton {
        static final UpPluginDeviceManager INSTANCE = new UpPluginDeviceManager();
    }

    private AtomicBoolean hasInit = new AtomicBoolean(false);

    private UpPluginDeviceManager() {
    }

    public static UpPluginDeviceManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Stays null until it is set or until getDeviceManager first fetches the injected manager; a
     * value given through setDeviceManager takes precedence over the injection.
     */
    private UpDeviceManager deviceManager;

    public void setDeviceManager(UpDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /**
     * Starts as UpDevicePluginScheduler. setScheduler replaces it, with no null check, for all
     * later getScheduler callers.
     */
    private UpDeviceScheduler scheduler = new UpDevicePluginScheduler();

    public UpDeviceScheduler getScheduler() {
        return scheduler;
    }

    public void setScheduler(UpDeviceScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * These are static fields, but they are reached only through the singleton's methods. Each is
     * null until setSubscribe or the batch factory stores an action.
     */
    private static SubscribeDeviceChangeByFamilyIdAction flutterSubscribe;
    private static SubscribeDeviceChangeByFamilyIdAction nebulaSubscribe;

    public SubscribeDeviceChangeByFamilyIdAction getSubscribe(PluginPlatform platform) {
        // Only Flutter has its own slot; every other platform value, including null, reads and
        // writes the Nebula slot.
        if (platform == PluginPlatform.Flutter) {
            return flutterSubscribe;
        } else {
            return nebulaSubscribe;
        }
    }

    /**
     * Stores the platform's subscribe action for getSubscribe, split by platform as getSubscribe
     * reads it.
     */
    public void setSubscribe(PluginPlatform platform, SubscribeDeviceChangeByFamilyIdAction action) {
        if (platform == PluginPlatform.Flutter) {
            flutterSubscribe = action;
        } else {
            nebulaSubscribe = action;
        }
    }

    /**
     * Package-private. It clears both slots, so the next batch subscribe lookup for either
     * platform builds a new action.
     */
    void resetSubscribeDeviceChangeAction() {
        nebulaSubscribe = null;
        flutterSubscribe = null;
    }

    public UpDeviceManager getDeviceManager() {
        // No lock guards this lazy fill, so concurrent first calls may each fetch from the
        // injection. If the injection returns null, later calls try again.
        if (deviceManager == null) {
            deviceManager = UpDeviceInjection.getInstance().getManager();
        }
        return deviceManager;
    }

    /**
     * Registers action names against fully qualified class names held as strings, so the compiler
     * does not check them. Moving or renaming a listed class must be mirrored in its string here.
     */
    public static void registerAction() {
        // 设备相关插件
        PluginActionManager.getInstance().appendActionClassString(
                "addDevicesToGroupForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.AddDevicesToGroupAction");
        // The device-group names resolve to classes in the usdk devicegroup package, alongside the
        // add-to-group entry above.
        PluginActionManager.getInstance().appendActionClassString(
                "createDeviceGroupForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.CreateGroupAction");
        PluginActionManager.getInstance().appendActionClassString(
                "deleteDeviceGroupForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.DeleteGroupAction");
        PluginActionManager.getInstance().appendActionClassString(
                "fetchGroupableDeviceListForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.FetchGroupableDeviceListAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getGroupMemberListForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.GetGroupMemberListAction");
        PluginActionManager.getInstance().appendActionClassString(
                "removeDevicesFromGroupForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.RemoveDevicesFromGroupAction");
        // BLE history fetch and cancel, network type and quality, focus, bound and group queries
        // map to classes directly in the nebula.usdk package.
        PluginActionManager.getInstance().appendActionClassString(
                "cancelFetchBleHistoryDataForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.CancelFetchBleHistoryDataAction");
        PluginActionManager.getInstance().appendActionClassString(
                "fetchBleHistoryDataForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.FetchBleHistoryDataAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getNetTypeForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.GetDeviceNetType");
        PluginActionManager.getInstance().appendActionClassString(
                "getDeviceNetworkQualityForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.GetDeviceNetworkQualityAction");
        PluginActionManager.getInstance().appendActionClassString(
                "inFocusForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.InFocusAction");
        PluginActionManager.getInstance().appendActionClassString(
                "isBoundForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.IsBoundAction");
        PluginActionManager.getInstance().appendActionClassString(
                "isGroupForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.IsGroupAction");
        PluginActionManager.getInstance().appendActionClassString(
                "outFocusForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.OutFocusAction");
        // From here the names map to the nebula package itself: firmware checks, device and
        // sub-device lookups, and the subscription entries.
        PluginActionManager.getInstance().appendActionClassString(
                "checkBoardFotaInfoForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.CheckBoardFotaInfoAction");
        PluginActionManager.getInstance().appendActionClassString(
                "fetchBoardFotaStatusForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.FetchBoardFotaStatusAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getDeviceInfoByIdForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetDeviceAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getDeviceBindInfoForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetDeviceBindInfo");
        PluginActionManager.getInstance().appendActionClassString(
                "getDeviceListForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetDeviceList");
        PluginActionManager.getInstance().appendActionClassString(
                "getSubDevInfoByIdForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetSubDeviceAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getSubDevListForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetSubDeviceListAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getSubDevListBySubDevIdForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.GetSubDeviceListBySubDevAction");
        // Device change, device-list change and resource subscriptions each have an unsubscribe
        // name below as a separate class. subscribeResourceWithDecodeForDevice has no separately
        // named unsubscribe.
        PluginActionManager.getInstance().appendActionClassString(
                "subscribeDeviceChangeForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.SubscribeDeviceChangeAction");
        PluginActionManager.getInstance().appendActionClassString(
                "subscribeDeviceListChangeForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.SubscribeNewDeviceListChangeAction");
        PluginActionManager.getInstance().appendActionClassString(
                "subscribeResourceForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.SubscribeResourceAction");
        PluginActionManager.getInstance().appendActionClassString(
                "subscribeResourceWithDecodeForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.SubscribeResourceWithDecodeAction");
        PluginActionManager.getInstance().appendActionClassString(
                "unsubscribeDeviceListChangeForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.UnsubscribeNewDeviceListChangeAction");
        PluginActionManager.getInstance().appendActionClassString(
                "unsubscribeResourceForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.UnsubscribeResourceAction");
        PluginActionManager.getInstance().appendActionClassString(
                "unsubscribeDeviceChangeForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.UnsubscribeDeviceChangeAction");
        // The three device-list update names, and the operation, attribute and info-map names
        // after them, map to the top-level action package instead of nebula.
        PluginActionManager.getInstance().appendActionClassString(
                "updateDeviceListForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpdateDeviceListAction");
        PluginActionManager.getInstance().appendActionClassString(
                "updateDeviceListFromLocalForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpdateDeviceListFromLocalAction");
        PluginActionManager.getInstance().appendActionClassString(
                "updateDeviceListFromRemoteForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpdateDeviceListFromRemoteAction");
        PluginActionManager.getInstance().appendActionClassString(
                "executeOperationForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.ExecuteCommonDeviceOperationAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getDeviceAttributeForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.GetDeviceAttributeByDeviceIdAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getDeviceAttributesMapForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.GetDeviceAttributeByFamilyIdAction");
        PluginActionManager.getInstance().appendActionClassString(
                "getDeviceInfoMapForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.GetDeviceInfoByFamilyIdAction");

        // Firmware start goes to nebula, while the quick-bind connect, disconnect, QC and
        // router-info names go to the usdk quickbind package.
        PluginActionManager.getInstance().appendActionClassString(
                "startBoardFotaWithFotaInfoForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.StartBoardFotaWithFotaInfoAction");
        PluginActionManager.getInstance().appendActionClassString(
                "bindDeviceWithoutWifiForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.BindDeviceWithoutWifi");
        PluginActionManager.getInstance().appendActionClassString(
                "connectDeviceForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.ConnectDevice");
        PluginActionManager.getInstance().appendActionClassString(
                "disconnectDeviceForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.DisconnectDevice");
        PluginActionManager.getInstance().appendActionClassString(
                "qcConnectDeviceForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.QCConnectDevice");
        PluginActionManager.getInstance().appendActionClassString(
                "qcDisconnectDeviceForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.QCDisconnectDevice");
        PluginActionManager.getInstance().appendActionClassString(
                "updateRouterInfoForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.quickbind.UpdateRouterInfo");
        PluginActionManager.getInstance().appendActionClassString(
                "wakeUpForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.WakeUpForDevice");
        PluginActionManager.getInstance().appendActionClassString(
                "getConfigRouterInfoForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.GetConfigRouterInfo");

        // Sleep-state and BLE search names map to the nebula.usdk package.
        PluginActionManager.getInstance().appendActionClassString(
                "getSleepStateForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.GetSleepState");
        PluginActionManager.getInstance().appendActionClassString(
                "startBleSearchForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.StartBleSearch");
        // The only name in this method without the ForDevice suffix, so callers must use it
        // exactly as written.
        PluginActionManager.getInstance().appendActionClassString(
                "getConnectivityPresenceInfo",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpGetConnectivityPresenceInfoAction");
        // Device-id subscribe and unsubscribe pair, separate from the family-id batch pair that
        // initBatch adds.
        PluginActionManager.getInstance().appendActionClassString(
                "subscribeDevicesChangeByDeviceIdsForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.SubscribeDeviceChangeByDeviceIdsAction");
        PluginActionManager.getInstance().appendActionClassString(
                "unSubscribeDevicesChangeByDeviceIdsForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UnSubscribeDeviceChangeByDeviceIdsAction");

        // Runs last so the batch names join the same registry as every entry above.
        initBatch();

    }

    /**
     * Registers just the two batch subscribe names. A call after registerAction appends them a
     * second time. Each platform's subscribe calls share one stored action, which the unsubscribe
     * action reaches through getSubscribe.
     */
    public static void initBatch() {
        // Unlike the class-name entries, this registers a factory that receives the platform. It
        // returns that platform's cached action and creates and stores one only when the slot is
        // empty, so this holds until resetSubscribeDeviceChangeAction clears the slots.
        PluginActionManager.getInstance().appendAction("batchSubscribeDeviceChangeForDevice", platform -> {
            SubscribeDeviceChangeByFamilyIdAction action = getInstance().getSubscribe(platform);
            if (action == null) {
                action = new SubscribeDeviceChangeByFamilyIdAction(platform);
                getInstance().setSubscribe(platform, action);
            }
            return action;
        });
        // The unsubscribe name stays a plain class-name entry.
        PluginActionManager.getInstance().appendActionClassString(
                "batchUnsubscribeDeviceChangeForDevice",
                "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UnSubscribeDeviceChangeByFamilyIdAction");
    }
    
    /**
     * Package-private instance fields, one per platform, with no default observer. The getters
     * return null until a setter runs, and a setter replaces any earlier observer without touching
     * it.
     */
    UpDeviceCenter.UpDeviceChangeObserver flutterDeviceChangeObserver = null;
    UpDeviceCenter.UpDeviceChangeObserver nebulaDeviceChangeObserver = null;

    public UpDeviceCenter.UpDeviceChangeObserver getFlutterDeviceChangeObserver() {
        return flutterDeviceChangeObserver;
    }

    public void setFlutterDeviceChangeObserver(UpDeviceCenter.UpDeviceChangeObserver flutterDeviceChangeObserver) {
        this.flutterDeviceChangeObserver = flutterDeviceChangeObserver;
    }

    public UpDeviceCenter.UpDeviceChangeObserver getNebulaDeviceChangeObserver() {
        return nebulaDeviceChangeObserver;
    }

    public void setNebulaDeviceChangeObserver(UpDeviceCenter.UpDeviceChangeObserver nebulaDeviceChangeObserver) {
        this.nebulaDeviceChangeObserver = nebulaDeviceChangeObserver;
    }

}
