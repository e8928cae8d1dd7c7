/*
 * Registers the two scan page launchers with the shared virtual-domain router settings. After
 * initialize has run, the router can hand the URLs they claim to the scan screen.
 */
package com.galdarix.uhome.uplus.upscan

import android.content.Context
import com.galdarix.uhome.uplus.upscan.launcher.ScanPageLauncher
import com.galdarix.uhome.uplus.upscan.launcher.UpZcodePageLauncher
import com.galdarix.uhome.vdn.VirtualDomain

fun initialize(context: Context) {
    appendPageLauncher()
}

private fun appendPageLauncher() {
    val virtualDomain = VirtualDomain.getInstance()
    val routerSettings = virtualDomain.settings
    routerSettings.appendPageLauncher(UpZcodePageLauncher())
    routerSettings.appendPageLauncher(ScanPageLauncher())
}
