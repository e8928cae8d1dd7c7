/*
 * Drives a Wi-Fi entry dialog. It registers a connection receiver when created, shows the current
 * SSID on resume and on connect or disconnect callbacks, and checks the typed SSID and password to
 * enable the connect button and pick a hint. The chosen network then goes to BindConfigManager.
 * Start checks location permission. Its request flow may call start again, show a no-permission
 * view, or open the settings page and set a flag that resume reads later. destroy unregisters the
 * receiver that init registered.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifidialog

import android.Manifest
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.galdarix.library.common.util.NetUtil
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.domain.wifi.OnConnectListener
import com.galdarix.uhome.uplus.bind.domain.wifi.OnDisconnectListener
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiConnectReceiver
import com.galdarix.uhome.uplus.bind.domain.wifi.WifiHelper
import com.galdarix.uhome.uplus.bind.util.CustomPermissionTool
import com.galdarix.uhome.uplus.bind.util.checkOpenLocation
import com.galdarix.uhome.uplus.bind.util.checkLocationPermission as isLocationPermissionGranted
import com.galdarix.uhome.uplus.bind.util.getCurrentBssid
import com.galdarix.uhome.uplus.bind.util.getHintTextColor
import com.galdarix.uhome.uplus.bind.util.isConnectAP
import com.galdarix.uhome.uplus.bind.util.isWifi5G
import com.galdarix.uhome.uplus.bind.util.verifyPassword
import com.galdarix.uhome.uplus.bind.util.verifySsid
import com.galdarix.uhome.uplus.upbindconfigplugin.BindConfigManager
import com.galdarix.uhome.uplus.plugin.upwifiplugin.model.WiFiInfo

/**
 * Description : wifi弹窗presenter
 */
class WifiDialogPresenter(ctx: Activity, view: WifiDialogContract.View) : WifiDialogContract.Presenter,
    OnConnectListener, OnDisconnectListener {

    /**
     * Set only when the user is sent to the permission page. resume clears it once it reports that
     * the permission is still missing.
     */
    private var isSettingsBack = false
    /**
     * Written on each resume but not read here, since every other method takes the SSID as a
     * parameter.
     */
    private var ssid = ""
    private val wifiDialogView: WifiDialogContract.View = view
    private val activity = ctx

    init {
        view.setPresenter(this)
        // Pairs with unregister in destroy. The listeners are attached separately in resume.
        WifiConnectReceiver.register(ctx)
    }

    override fun verify(ssid: String?, password: String?) {
        // Null input disables the button and leaves the hint text unchanged.
        if (ssid == null || password == null) {
            wifiDialogView.showConnectButtonEnabled(false)
            return
        }
        // All three checks must pass. Because && short-circuits, location services are not checked
        // when the SSID or password check fails.
        val verifyResult =
            verifySsid(ssid, activity) && verifyPassword(password) && checkOpenLocation(activity)
        wifiDialogView.showConnectButtonEnabled(verifyResult)
        val hintText = getHintText(activity, ssid, password)
        val hintTextColor = getHintTextColor(activity, ssid)
        wifiDialogView.showHintText(hintText, hintTextColor)
    }

    override fun checkLocationPermission() {
        // Permission comes first. The location-services dialog appears only once the permission is
        // already granted.
        if (!isLocationPermissionGranted(activity)) {
            applyLocationPermission(activity)
        } else if (!checkOpenLocation(activity)) {
            wifiDialogView.showLocationEnabledDialog()
        }
    }

    override fun resume() {
        WifiHelper.initWifiConnectState(activity)
        // Set again on every resume, so this presenter receives the receiver's callbacks.
        WifiConnectReceiver.setOnConnectListener(this)
        WifiConnectReceiver.setOnDisconnectListener(this)
        val currentSsid: String = WifiHelper.getSsid(activity)
        ssid = currentSsid
        wifiDialogView.showSsid(currentSsid)
        // For example, if the user returns from settings without granting fine location, the
        // no-permission view is shown and the flag is cleared. If the permission was granted, the
        // flag stays set.
        if (isSettingsBack && !CustomPermissionTool.isGranted(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            wifiDialogView.showNoPermissionsView()
            isSettingsBack = false
        }
    }

    override fun destroy() {
        WifiConnectReceiver.unregister(activity)
    }

    override fun connect(ssid: String, password: String) {
        val wifiInfo = WiFiInfo()
        wifiInfo.name = ssid
        // The BSSID is looked up for the chosen ssid and passed through correctBSSID before it is
        // stored as mac.
        val correctBssid = NetUtil.correctBSSID(getCurrentBssid(activity, ssid))
        wifiInfo.mac = correctBssid
        wifiInfo.password = password
        BindConfigManager.getInstance().configQCBind(wifiInfo)
        // The dialog closes right after the config hand-off, without waiting for any result.
        wifiDialogView.closeDialog()
    }

    override fun start() {
        checkLocationPermission()
    }

    /**
     * Branches are tested in order and the first match wins. For example, a 5G ssid with a bad
     * password gets hint2, not hint4.
     */
    fun getHintText(context: Context, ssid: String, password: String): String {
        return if (TextUtils.isEmpty(ssid)) {
            context.getString(R.string.wifi_connect_hint1)
        } else if (isWifi5G(ssid, context)) {
            String.format(context.getString(R.string.wifi_connect_hint2), ssid)
        } else if (isConnectAP(ssid)) {
            String.format(context.getString(R.string.wifi_connect_hint3), ssid)
        } else if (TextUtils.isEmpty(password) || !verifyPassword(
                password
            )
        ) {
            context.getString(R.string.wifi_connect_hint4)
        } else {
            String.format(context.getString(R.string.wifi_connect_hint5), ssid)
        }
    }

    override fun onWifiConnect(ssid: String) {
        wifiDialogView.showSsid(ssid)
    }

    override fun onWifiDisconnect() {
        // An empty string clears the shown SSID.
        wifiDialogView.showSsid("")
    }

    private fun applyLocationPermission(activity: Activity) {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val messages = CustomPermissionTool(activity, *permissions)
        messages.initScheme(
            activity.getString(R.string.permission_location_title),
            activity.getString(R.string.permission_location_content),
            activity.getString(R.string.binding_asia_cancel),
            activity.getString(R.string.open)
        )
        // The first callback calls start, which runs checkLocationPermission again. The last
        // callback opens the permission page and sets isSettingsBack for resume.
        messages.applyPermissions(
            { start() },
            {
                // Shows the no-permission view, then closes the dialog.
                wifiDialogView.showNoPermissionsView()
                wifiDialogView.closeDialog()
            },
            { true }
        ) {
            wifiDialogView.jumpApplyPermissionsPage()
            isSettingsBack = true
        }
    }

}
