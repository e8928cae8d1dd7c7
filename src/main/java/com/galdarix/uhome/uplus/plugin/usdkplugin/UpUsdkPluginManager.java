/*
 * Sets up and fronts a device-binding plugin as a process-wide singleton. `init` stores the
 * application context, registers action names with their handler class names, records the app
 * version, and initialises one of two discovery managers according to
 * `UsdkPluginUtils.isLiteVersion()`. After that, the discovery methods route each call to that
 * same manager. The instance also holds the current trace and a list of open-window bind infos. On
 * demand it initialises the security, HCommon and camera SDKs, each with a production or
 * pre-production environment derived from the server environment.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.cam.utils.HCEnvironment;
import com.galdarix.uhome.hcommon.HCommon;
import com.galdarix.uhome.trace.api.DITraceNode;
import com.galdarix.uhome.trace.api.Trace;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.common.HSecurity;
import com.galdarix.uhome.uplus.common.net.HSecurityEnvironment;
import com.galdarix.uhome.uplus.config.ServerEnv;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BatchConfigBindDevices;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindBleAdvDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindBleMeshDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindBlePureDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindByQuickConnect;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceWithoutWifi;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindOpenWindowDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindSlaveDevice;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.BleScanResume;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.CancelBatchConfigBindDevices;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.EncryptStringAction;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetOpenWindowsDevices;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.QcConnect;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.QcDisconnect;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.StartBindSlaves;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.StartDeviceDiscovery;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.StopBindBatchSlaveDevices;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.StopDeviceDiscovery;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.SubscribeBLEMesh;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.UnsubscribeBLEMesh;
import com.galdarix.uhome.uplus.plugin.usdkplugin.action.UpdateRouterInfo;
import com.galdarix.uhome.uplus.plugin.usdkplugin.bind.BindManager;
import com.galdarix.uhome.uplus.bind.data.preference.BindPreference;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.discover.BindDiscoverManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.discover.DiscoverManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.discover.IDiscoverListener;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.AppVersion;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.Environment;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginScheduler;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginUtils;
import com.galdarix.uhome.usdk.bind.OpenWindowDeviceBindInfo;
import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class UpUsdkPluginManager {
    /**
     * Created once with the instance and handed to whichever discovery manager `init` sets up.
     */
    private final UsdkPluginScheduler scheduler = new UsdkPluginScheduler();
    /**
     * Current trace; stays null until `createTrace` runs, so trace nodes added earlier are
     * dropped.
     */
    private Trace trace = null;
    /**
     * Application context captured by `init`; `initHSecurity` reads it, so it must be assigned
     * before that call.
     */
    private Context context;
    /**
     * Filled only through `setOpenWindowDeviceBindInfos`; remains null until then.
     */
    private List<OpenWindowDeviceBindInfo> openWindowDeviceBindInfos;
    /**
     * Records whether `initCameraSDK` has completed, so later calls return early instead of
     * re-initialising HCommon and the camera SDK.
     */
    private AtomicBoolean isHSDKInit = new AtomicBoolean(false);

    /**
     * Holder-class singleton: the JVM creates `INSTANCE` lazily and thread-safely the first time
     * `getInstance` touches this class.
     */
    private static final class Singleton {
        private static final UpUsdkPluginManager INSTANCE = new UpUsdkPluginManager();
    }

    /**
     * Private, so the holder creates the only instance and the plugin log is initialised exactly
     * once.
     */
    private UpUsdkPluginManager() {
        UsdkPluginLog.initialize();
    }

    public static UpUsdkPluginManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Call once at application start. Every other discovery method assumes that the manager
     * matching `isLiteVersion()` has already been initialised here.
     */
    public void init(AppVersion appVersion, Application application) {
        // Assigned first because `initHSecurity`, further down, passes this context to
        // `getServerEnv` and `HSecurity.init`.
        context = application;
        registerAction();
        UsdkPluginUtils.setAppVersion(appVersion);
        // Only one discovery manager is initialised. The dispatch methods below repeat the same
        // check, so they always reach the manager that was set up.
        if (UsdkPluginUtils.isLiteVersion()) {
            DiscoverManager.getInstance().init(scheduler);
        } else {
            BindDiscoverManager.getInstance().init(scheduler);
        }
        DeviceManager.getInstance().init();
        BindPreference.initialize(context);
        // Security initialisation is skipped on the out-sea platform; `initCameraSDK` applies the
        // same out-sea check before touching its SDKs.
        if (!UsdkPluginUtils.isOutSeaPlatform()) {
            initHSecurity();
        }
    }

    /**
     * Maps each action name string to the fully qualified class name of its handler in the shared
     * `PluginActionManager`. Static, so it can run without an instance; `init` calls it on every
     * initialisation.
     */
    public static void registerAction() {
        PluginActionManager.getInstance().appendActionClassString("enterMeshPair", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.EnterMeshPair");
        PluginActionManager.getInstance().appendActionClassString("addUSDKDeviceChangeListener", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddUSDKDeviceChangeListener");
        PluginActionManager.getInstance().appendActionClassString("removeUSDKDeviceChangeListener", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveUSDKDeviceChangeListener");
        PluginActionManager.getInstance().appendActionClassString("removeMeshPair", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveMeshPair");
        PluginActionManager.getInstance().appendActionClassString("addDeviceDiscoveryListener", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddDeviceDiscoveryListener");
        PluginActionManager.getInstance().appendActionClassString("removeDeviceDiscoveryListener", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveDeviceDiscoveryListener");
        PluginActionManager.getInstance().appendActionClassString("getDiscoveredDeviceList", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetDiscoveredDeviceList");
        // From here on some entries take their name and class from constants on the action classes
        // instead of literals. Those constants must stay in step with the real class names.
        PluginActionManager.getInstance().appendActionClassString(BleScanResume.ACTION, BleScanResume.NAME);
        PluginActionManager.getInstance().appendActionClassString(StartDeviceDiscovery.ACTION, StartDeviceDiscovery.NAME);
        PluginActionManager.getInstance().appendActionClassString("bindDeviceByBLE", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceByBLEAction");
        PluginActionManager.getInstance().appendActionClassString("bindDeviceBySoftAp", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceBySoftApAction");
        PluginActionManager.getInstance().appendActionClassString(StopDeviceDiscovery.ACTION, StopDeviceDiscovery.NAME);
        PluginActionManager.getInstance().appendActionClassString("getUsdkDevices", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetUsdkDevices");
        PluginActionManager.getInstance().appendActionClassString("getUseRssiStatus", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetUseRssiStatus");
        PluginActionManager.getInstance().appendActionClassString("bindDeviceBySmartLink", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceBySmartLink");
        PluginActionManager.getInstance().appendActionClassString("bindDeviceByQRAuth", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindByQrCodeAuth");
        PluginActionManager.getInstance().appendActionClassString("cancelBindDeviceByQRAuth", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.CancelBindDeviceByQrAuth");
        PluginActionManager.getInstance().appendActionClassString("bindDeviceByCameraScanQRCode", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindByScanWifiQRCode");
        PluginActionManager.getInstance().appendActionClassString("bindDeviceByQRCode", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindDeviceByQRCode");
        PluginActionManager.getInstance().appendActionClassString("getQRAuthType", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetQRAuthType");
        PluginActionManager.getInstance().appendActionClassString(BindSlaveDevice.ACTION, BindSlaveDevice.NAME);
        PluginActionManager.getInstance().appendActionClassString(StartBindSlaves.ACTION, StartBindSlaves.NAME);
        PluginActionManager.getInstance().appendActionClassString(StopBindBatchSlaveDevices.ACTION, StopBindBatchSlaveDevices.NAME);
        PluginActionManager.getInstance().appendActionClassString(BindBleAdvDevice.ACTION, BindBleAdvDevice.NAME);
        PluginActionManager.getInstance().appendActionClassString(BindBleMeshDevice.ACTION, BindBleMeshDevice.NAME);
        PluginActionManager.getInstance().appendActionClassString(BindBlePureDevice.ACTION, BindBlePureDevice.NAME);
        PluginActionManager.getInstance().appendActionClassString("updateNFCDeviceInfo", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.UpdateNFCDeviceInfo");
        PluginActionManager.getInstance().appendActionClassString("createTraceID", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.CreateTraceID");
        PluginActionManager.getInstance().appendActionClassString("addTraceNode", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddTraceNode");
        PluginActionManager.getInstance().appendActionClassString("bindNewDirectLinkDevice", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.BindNewDirectLinkDevice");
        PluginActionManager.getInstance().appendActionClassString(GetOpenWindowsDevices.ACTION, GetOpenWindowsDevices.NAME);
        PluginActionManager.getInstance().appendActionClassString(BindOpenWindowDevice.ACTION, BindOpenWindowDevice.NAME);
        PluginActionManager.getInstance().appendActionClassString("getDeviceUMeshPairList", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair.GetDeviceUMeshPairList");
        PluginActionManager.getInstance().appendActionClassString("startDeviceUMeshPairSearchWithQuit", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair.StartDeviceUMeshPairSearchWithQuit");
        PluginActionManager.getInstance().appendActionClassString("startDeviceUMeshPair", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair.StartDeviceUMeshPair");
        PluginActionManager.getInstance().appendActionClassString("removeDeviceUMeshPair", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.meshPair.RemoveDeviceUMeshPair");
        PluginActionManager.getInstance().appendActionClassString("addDeviceStatusChangeListener", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddDeviceStatusChangeListener");
        PluginActionManager.getInstance().appendActionClassString("removeDeviceStatusChangeListener", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveDeviceStatusChangeListener");
        PluginActionManager.getInstance().appendActionClassString("cancelCurrentCameraScanQRCodeBind", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.CancelCurrentCameraScanQRCodeBind");
        PluginActionManager.getInstance().appendActionClassString(BatchConfigBindDevices.ACTION, BatchConfigBindDevices.NAME);
        PluginActionManager.getInstance().appendActionClassString(CancelBatchConfigBindDevices.ACTION, CancelBatchConfigBindDevices.NAME);
        PluginActionManager.getInstance().appendActionClassString("executeOperationFor7DWithBle", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.ExecuteOperationFor7DWithBle");
        PluginActionManager.getInstance().appendActionClassString(SubscribeBLEMesh.ACTION, SubscribeBLEMesh.NAME);
        PluginActionManager.getInstance().appendActionClassString(UnsubscribeBLEMesh.ACTION, UnsubscribeBLEMesh.NAME);
        PluginActionManager.getInstance().appendActionClassString("executeOperationFor7DWithBle", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.ExecuteOperationFor7DWithBle");
        PluginActionManager.getInstance().appendActionClassString(EncryptStringAction.ACTION_NAME, EncryptStringAction.CLASS_NAME);

        // Registers the four PLC slave binding actions: start, stop, and adding or removing a
        // listener.
        PluginActionManager.getInstance().appendActionClassString("startBindPLCSlaveDevices", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.StartBindPLCSlaveDevices");
        PluginActionManager.getInstance().appendActionClassString("stopBindPLCSlaveDevices", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.StopBindPLCSlaveDevices");
        PluginActionManager.getInstance().appendActionClassString("addBindPLCSlaveDevicesListener", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.AddBindPLCSlaveDevicesListener");
        PluginActionManager.getInstance().appendActionClassString("removeBindPLCSlaveDevicesListener", "com.galdarix.uhome.uplus.plugin.usdkplugin.action.RemoveBindPLCSlaveDevicesListener");

        PluginActionManager.getInstance().appendActionClassString(EncryptStringAction.ACTION_NAME, EncryptStringAction.CLASS_NAME);
        // Registers the quick-connect group: connect, disconnect, binding without Wi-Fi, router
        // info update and quick-connect binding.
        PluginActionManager.getInstance().appendActionClassString(QcConnect.ACTION_NAME, QcConnect.CLASS_NAME);
        PluginActionManager.getInstance().appendActionClassString(QcDisconnect.ACTION_NAME, QcDisconnect.CLASS_NAME);
        PluginActionManager.getInstance().appendActionClassString(BindDeviceWithoutWifi.ACTION_NAME, BindDeviceWithoutWifi.CLASS_NAME);
        PluginActionManager.getInstance().appendActionClassString(UpdateRouterInfo.ACTION_NAME, UpdateRouterInfo.CLASS_NAME);
        PluginActionManager.getInstance().appendActionClassString(BindByQuickConnect.ACTION_NAME, BindByQuickConnect.CLASS_NAME);
    }

    /**
     * In lite mode `pluginID` is ignored, because `DiscoverManager` keeps a single listener with
     * no plugin key. The full manager keys listeners by `pluginID`, so several plugins can listen
     * at once.
     */
    public void setDiscoverListener(String pluginID, IDiscoverListener listener) {
        if (UsdkPluginUtils.isLiteVersion()) {
            DiscoverManager.getInstance().setDiscoverListener(listener);
        } else {
            BindDiscoverManager.getInstance().setDiscoverListener(pluginID, listener);
        }
    }

    /**
     * Mirrors `setDiscoverListener`: the lite manager clears its one listener whatever `pluginID`
     * is passed, while the full manager removes only that plugin's entry.
     */
    public void removeDiscoverListener(String pluginID) {
        if (UsdkPluginUtils.isLiteVersion()) {
            DiscoverManager.getInstance().removeDiscoverListener();
        } else {
            BindDiscoverManager.getInstance().removeDiscoverListener(pluginID);
        }
    }

    /**
     * Returns the discovered-device JSON built by whichever manager `init` selected; the same
     * `isLiteVersion()` test picks the source.
     */
    public JSONArray getDiscoverDeviceInfos() {
        if (UsdkPluginUtils.isLiteVersion()) {
            return DiscoverManager.getInstance().getDiscoverDevicesInfos();
        } else {
            return BindDiscoverManager.getInstance().getDiscoverDevicesInfos();
        }
    }

    /**
     * Looks up a discovered device by id in the active discovery manager, which supplies the
     * result for unknown ids.
     */
    public ConfigurableDevice getConfigurableDevice(String deviceId) {
        if (UsdkPluginUtils.isLiteVersion()) {
            return DiscoverManager.getInstance().getConfigurableDevice(deviceId);
        } else {
            return BindDiscoverManager.getInstance().getConfigurableDevice(deviceId);
        }
    }

    /**
     * Delegates straight to `BindManager`. Calling it directly bypasses the `isHSDKInit` guard in
     * `initCameraSDK`.
     */
    public void initHCSdk(Context context) {
        BindManager.getInstance().initHCSdk(context);
    }

    /**
     * Replaces any earlier trace, so nodes added after this call attach to the new trace only, and
     * its id is returned to the caller.
     */
    public String createTrace(String trackName) {
        trace = Trace.createTrace(trackName);
        return trace.getTraceId();
    }

    /**
     * Without a prior `createTrace` the node is silently discarded rather than queued.
     */
    public void addTraceNode(TraceNode traceNode) {
        if (trace != null) {
            trace.addTraceNode(traceNode);
        }
    }

    /**
     * Same null guard as `addTraceNode`, but for `DITraceNode` entries.
     */
    public void addDITraceNode(DITraceNode traceNode) {
        if (trace != null) {
            trace.addDITraceNode(traceNode);
        }
    }

    /**
     * Stores the caller's list reference as-is; later lookups read through that reference.
     */
    public void setOpenWindowDeviceBindInfos(List<OpenWindowDeviceBindInfo> list) {
        this.openWindowDeviceBindInfos = list;
    }

    /**
     * Requires `setOpenWindowDeviceBindInfos` to have been called with a non-null list first;
     * otherwise the loop throws `NullPointerException`.
     */
    public OpenWindowDeviceBindInfo getOpenWindowDeviceBindInfo(String deviceId) {
        for (OpenWindowDeviceBindInfo bindInfo : openWindowDeviceBindInfos) {
            // Null entries and entries without an id are skipped. Matching ignores case, and the
            // first hit wins: a stored "AB12" is returned for the argument "ab12". A null
            // `deviceId` never matches, so the method returns null.
            if (bindInfo != null && bindInfo.getDeviceId() != null
                    && bindInfo.getDeviceId().equalsIgnoreCase(deviceId)) {
                return bindInfo;
            }
        }
        return null;
    }


    /**
     * Maps the server environment to a security environment. `EV_SC` or `EV_UNKNOWN` selects
     * production; any other value, including null, leaves pre-production.
     */
    private void initHSecurity() {
        // Any exception from reading the environment or from `HSecurity.init` is caught and
        // printed, so `init` still completes without security initialised.
        try {
            ServerEnv serverEnv = UsdkPluginUtils.getServerEnv(context);
            HSecurityEnvironment env = HSecurityEnvironment.PRE_PRODUCTION;
            if (serverEnv == ServerEnv.EV_SC || serverEnv == ServerEnv.EV_UNKNOWN) {
                env = HSecurityEnvironment.PRODUCTION;
            }
            HSecurity.getInstance().init(context, env);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Idempotent camera setup: on the out-sea platform it does nothing, and after one full run it
     * only logs.
     */
    public void initCameraSDK(Context applicationContext) {
        if (UsdkPluginUtils.isOutSeaPlatform()) {
            UsdkPluginLog.logger().info("DiscoverManager initCameraSDK out sea not need");
            return;
        }
        if (isHSDKInit.get()) {
            UsdkPluginLog.logger().info("DiscoverManager initCameraSDK complete");
            return;
        }
        // HCommon is initialised before the camera SDK, in that order, each with the application
        // context passed in here rather than the stored field.
        initHCommon(applicationContext);
        //sdk初始化
        initHCSdk(applicationContext);
        // Set only after both initialisations return. If either throws, the flag stays false and
        // the next call tries again from the start.
        isHSDKInit.set(true);
    }

    /**
     * Reads the environment through Environment, apart from initHSecurity, but applies the same
     * mapping. EV_SC or EV_UNKNOWN means production, and
     * anything else, including null, means pre-production.
     */
    public void initHCommon(Context applicationContext) {
        // The environment comes from `Environment` and this method's argument, not from the
        // `context` field, so it works even if `init` has not run.
        ServerEnv serverEnv = Environment.getServerEnv(applicationContext);
        UsdkPluginLog.logger().info("DiscoverManager initHCommon serverEnv {}", serverEnv);
        HCEnvironment env = HCEnvironment.PRE_PRODUCTION;
        // This branch only makes the null case explicit; the default assigned just above already
        // gives the same result.
        if (serverEnv == null) {
            env = HCEnvironment.PRE_PRODUCTION;
        } else if (serverEnv == ServerEnv.EV_SC || serverEnv == ServerEnv.EV_UNKNOWN) {
            env = HCEnvironment.PRODUCTION;
        }
        // Only after HCommon has been initialised here does `initCameraSDK` go on to initialise
        // the camera SDK through `BindManager`.
        HCommon.getInstance().init(applicationContext, env);
    }
}
