/*
 * Startup task that fixes the message server language to "en" and then wires user-domain state
 * into other modules. It copies the stored country code into SeAsiaConfig and keeps it in sync
 * through a storage listener, which also refreshes crash reporting and the bind switch status. It
 * gives the user domain a language provider and pushes the user id and token to the device gateway
 * after a cached token load or a token refresh. On each process start event, it asks the user
 * domain to check its token.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.crash.monitor.config.UpCrashManager;
import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.ums.UplusMessageServer;
import com.galdarix.uhome.updevice.UpDeviceInjection;
import com.galdarix.uhome.updevice.UpDeviceManager;
import com.galdarix.uhome.updevice.broker.UpDeviceBroker;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaConfig;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.features.abtest.BindSwitchManager;
import com.galdarix.uhome.uplus.seasia.utils.CountryUtil;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;
import com.galdarix.uhome.uplus.seasia.utils.ThreadUtil;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import java.util.HashMap;
import java.util.Map;

public class UpFinishPreInit extends Task {

    public static final String TASK_NAME = "UpFinishPreInit";

    private final Context context;

    public UpFinishPreInit(Context context) {
        super(TASK_NAME);
        this.context = context;
    }

    @Override
    protected void run(String s) {

        // The message server language is set to "en" whatever the app language is.
        UpCloud.getInstance().getApiServer(UplusMessageServer.class).setConfig(
                "language",
                "en"
        );

        registerUpStorage();
        registerListener();
        observeAppLifecycle();
    }

    private void registerUpStorage() {
        String seaCountryCode = CountryUtil.getCountryCode();
        Log.logger().info("UpFinishPreInit registerUpStorage seaCountryCode=" + seaCountryCode);
        // A blank code is not copied at startup, which leaves SeAsiaConfig unchanged; the listener
        // below sets later values even when they are blank.
        if (!UpBaseHelper.isBlank(seaCountryCode)) {
            SeAsiaConfig.getInstance().setSeaCountryCode(seaCountryCode);
        }
        UpStorageInjection.INSTANCE.getStorage().registerNodeChangeListener("sea_country_code", (storage, nodeName, key) -> {
            String value = storage.getStringValue(key, "");
            Log.logger().debug("UpFinishPreInit SEA_COUNTRY_CODE onDataChanged:" + value);
            SeAsiaConfig.getInstance().setSeaCountryCode(value);
            // Crash reporting is only toggled once UpCrashManager reports itself initialized;
            // before that, the change is not applied here.
            if (UpCrashManager.INSTANCE.isInitialize()) {
                boolean isNeedInitUpCrash = LocalManageUtil.isNeedInitUpCrash();
                Log.logger().info("UpFinishPreInit setReportCrash " + isNeedInitUpCrash);
                UpCrashManager.INSTANCE.setReportCrash(isNeedInitUpCrash);
            }
            BindSwitchManager.getInstance().updateNeedSwitchUrlStatus();
        });
        // Falls back to "en" when the current language is blank, so an empty language code yields
        // "en".
        UpUserDomainInjection.setSeAsiaConfigDelegate(() -> {
            String langCode = LocalManageUtil.getCurrentLanguage();
            Log.logger().info("UpFinishPreInit langCode=" + langCode);
            if (UpBaseHelper.isBlank(langCode)) {
                return "en";
            } else {
                return langCode;
            }
        });
    }

    private void registerListener() {
        UpUserDomainInjection.provideUserDomain().registerListener((action, userData) -> {
            Log.logger().info("UpFinishPreInit receive user domain listener action={}", action);
            handleListener(action);
        });
    }

    private void handleListener(String action) {
        // Only the cached-token and refresh-success actions push new credentials; every other
        // action returns without doing anything.
        switch (action) {
            case "onLoadCachedToken":
            case "onRefreshTokenSuccess":
                updateAccessToken();
                break;
            default:
                return;

        }
    }

    private void updateAccessToken() {
        UpDeviceManager upDeviceManager = UpDeviceInjection.getInstance().getManager();
        AuthData authData = UpUserDomainInjection.provideUserDomain().getAuthData();
        // Stays null when the device manager is missing, which leads to the error log below.
        UpDeviceBroker brokerInterface = null;
        if (upDeviceManager != null) {
            brokerInterface = upDeviceManager.getBroker();
        }
        if (brokerInterface != null && authData != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("usdk-user-id", authData.getUHomeUserId());
            map.put("usdk-access-token", authData.getUHomeToken());
            brokerInterface.setGatewayParams(map);
            // Called only after the new gateway params are set; getManager is fetched again here,
            // and it was already checked for null above.
            UpDeviceInjection.getInstance().getManager().connectRemoteDevices();
        } else {
            Log.logger().error("update device token error broker={}, authData={}", brokerInterface, authData);
        }
    }

    private void observeAppLifecycle() {
        // The task runs on the task pool; the process lifecycle takes observers on the main thread only.
        ThreadUtil.runOnUiThread(() -> ProcessLifecycleOwner.get().getLifecycle()
                .addObserver((LifecycleEventObserver) (source, event) -> {
                    // Only ON_START acts: each time the process moves to the foreground, it logs
                    // through the hook and asks the user domain to check the refresh token.
                    if (Lifecycle.Event.ON_START == event) {
                        UpFinishLogHook.debugLog("UpFinishPreInit", "UpFinishPreInit: app onStart");
                        UpUserDomainInjection.provideUserDomain().applicationWillEnterForegroundCheckRefreshToken();
                    }
                }));
    }

}
