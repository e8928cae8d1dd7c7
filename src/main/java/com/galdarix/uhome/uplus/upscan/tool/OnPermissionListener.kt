/*
 * Callbacks for the three outcomes of a permission request: in process, granted, and denied.
 */
package com.galdarix.uhome.uplus.upscan.tool

interface OnPermissionListener {
  fun onProcess()
  fun onGranted()
  fun onDenied()
}
