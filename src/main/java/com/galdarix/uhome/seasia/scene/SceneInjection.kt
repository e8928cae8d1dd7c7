/*
 * Sets up the scene feature at startup by recording whether Google Play services are usable and
 * constructing a GeofenceParse. It also registers the geofence and location page launchers with
 * VirtualDomain and parses the "Scene" function toggle from remote config. getSceneToggle returns
 * null until initialize has parsed a toggle.
 */
package com.galdarix.uhome.seasia.scene

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import com.galdarix.uhome.seasia.scene.business.GeofenceParse
import com.galdarix.uhome.seasia.scene.launcher.GeofenceLauncher
import com.galdarix.uhome.seasia.scene.launcher.LocationLauncher
import com.galdarix.uhome.seasia.scene.log.Log
import com.galdarix.uhome.seasia.scene.toggle.SceneToggle
import com.galdarix.uhome.upbase.AppContext
import com.galdarix.uhome.upconfig.UpConfigManager
import com.galdarix.uhome.uplus.storage.UpStorageInjection
import com.galdarix.uhome.vdn.VirtualDomain

object SceneInjection {
    private const val KEY_GMS_ENABLED = "gms_enabled"
    private const val TAG = "SceneInjection"
    
    private var sceneToggle: SceneToggle? = null

    fun initialize() {
        val gmsEnabled = isGMSEnabled()
        // The result is written to shared storage under gms_enabled so that it can be read later.
        UpStorageInjection.getStorage().putBooleanValue(KEY_GMS_ENABLED, gmsEnabled)
        GeofenceParse(AppContext.getContext())
        appendPageLauncher()
        initSceneToggle()
    }

    fun isGMSEnabled(): Boolean {
        val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(AppContext.getContext())
        Log.logger().debug("SceneInjection isGMSEnabled resultCode=$resultCode")
        // Any other result code, such as missing or outdated services, counts as not enabled.
        return resultCode == ConnectionResult.SUCCESS
    }

    private fun appendPageLauncher() {
        VirtualDomain.getInstance().settings.apply {
            appendPageLauncher(GeofenceLauncher())
            appendPageLauncher(LocationLauncher())
        }
    }

    private fun initSceneToggle() {
        // When there is no Scene toggle, the method returns and the stored toggle stays as it was.
        val toggle = UpConfigManager.getInstance().optFunctionToggle("Scene") ?: return
        try {
            sceneToggle = Gson().fromJson(toggle.toString(), SceneToggle::class.java)
        } catch (e: Exception) {
            // A malformed toggle leaves the previous value in place
        }
    }

    fun getSceneToggle(): SceneToggle? {
        return sceneToggle
    }
}
