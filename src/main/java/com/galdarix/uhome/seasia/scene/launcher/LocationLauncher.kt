/*
 * Maps one https location page onto native screens. launchPage does nothing when the context or
 * page is null. Otherwise it builds an intent that opens LocationActivity only when location
 * services are enabled and location permission is held, and LocationPermissionActivity in every
 * other case.
 */
package com.galdarix.uhome.seasia.scene.launcher

import android.content.Context
import android.content.Intent

import com.galdarix.uhome.seasia.scene.ui.LocationActivity
import com.galdarix.uhome.seasia.scene.ui.LocationPermissionActivity
import com.galdarix.uhome.seasia.scene.util.CommonUtil
import com.galdarix.uhome.vdn.launcher.PageLauncher
import com.galdarix.uhome.vdn.navigator.Page
import com.galdarix.uhome.vdn.util.VdnHelper

class LocationLauncher : PageLauncher {
    companion object {
        private const val TARGET_URL = "https://uplus.galdarix.com/uplussea/location.html"
    }

    override fun getHandledPaths(): MutableMap<String, MutableList<String>> {
        return mutableMapOf("https" to mutableListOf(TARGET_URL))
    }

    override fun launchPage(context: Context?, page: Page?) {
        if (null != page && null != context) {
            context.startActivity(createIntent(context, page))
        }
    }

    private fun createIntent(context: Context, page: Page): Intent {
        val intent = Intent()
        // Unlike GeofenceLauncher, this launcher passes false to the permission check.
        if(CommonUtil.isLocationEnabled(context) && CommonUtil.hasLocationPermission(context,false)){
            intent.setClass(context, LocationActivity::class.java)
        }else{
            intent.setClass(context, LocationPermissionActivity::class.java)
        }
        // The page's intent flags and VDN bundle are carried over whichever screen was chosen.
        intent.addFlags(page.intentFlag)
        VdnHelper.setVdnBundle(intent, page.toVdnBundle())
        return intent
    }
}
