/*
 * Supplies a shared launch step for bind page launchers. Each launchPage call starts an active
 * scan for configurable devices, resumes Wi-Fi scanning and requests a BLE search. BLE scanning
 * resumes only after that search reports success, and all results are only logged.
 * QCWifiConnectDialogLauncher calls super.launchPage before it starts its own activity.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifidialog

import android.content.Context
import com.galdarix.uhome.uplus.bind.protocol.loggerClient
import com.galdarix.uhome.usdk.api.uSDKDeviceManager
import com.galdarix.uhome.usdk.api.uSDKSystemCapabilityManager
import com.galdarix.uhome.usdk.base.api.ICallback
import com.galdarix.uhome.usdk.base.api.uSDKError
import com.galdarix.uhome.usdk.scanner.DeviceScanner
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page

open class BasePageLauncher : PageLauncher {

    /**
     * Returns an empty map, so this class claims no paths; routing depends on a subclass override.
     */
    override fun getHandledPaths(): MutableMap<String, MutableList<String>> {
        return mutableMapOf()
    }


    /**
     * Neither context nor page is read, so scanning starts even when either one is null.
     */
    override fun launchPage(context: Context?, page: Page?) {

        //配置级别的设备主动型搜索
        DeviceScanner.getSingleInstance().startScanConfigurableDevice { pair ->
            loggerClient.info(
                "BindingDevice BasePageLauncher startScanConfigurableDevice result=${pair?.errorId},${pair?.errorInfo}"
            )
        }
        // 启动WiFi探测
        uSDKSystemCapabilityManager.sharedInstance().wifiScanResume()

        uSDKDeviceManager.getSingleInstance()
            .startBleSearch(object : ICallback<Void> {
                override fun onSuccess(aVoid: Void?) {
                    loggerClient.info("BindingDevice BasePageLauncher startBleSearch onSuccess")
                    // BLE scanning resumes only on success; on failure nothing is resumed and the
                    // error is only logged.
                    uSDKSystemCapabilityManager.sharedInstance().bleScanResume()
                }

                override fun onFailure(e: uSDKError?) {
                    loggerClient.info(
                        "BindingDevice BasePageLauncher startBleSearch uSDKError = {}",
                        e
                    )
                }
            })
    }

}
