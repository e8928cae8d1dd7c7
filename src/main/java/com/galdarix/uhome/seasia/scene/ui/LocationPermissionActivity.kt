/*
 * A gate activity that sets no content view. On every resume it checks that system location is on
 * and that location permission passes CommonUtil.hasLocationPermission with false. For whatever is
 * missing it shows a non-cancelable dialog; once both hold, it starts LocationActivity and
 * finishes. Unlike the resource-based dialog labels, the explanatory text in each dialog comes
 * from URL-decoded page parameters of the launching intent. Returning from settings re-runs the
 * check in onResume.
 */
package com.galdarix.uhome.seasia.scene.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galdarix.uhome.seasia.scene.R
import com.galdarix.uhome.seasia.scene.util.CommonUtil
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil
import com.galdarix.uhome.vdn.util.VdnHelper
import java.net.URLDecoder

/**
 * 检查定位开关和定位权限，满足后跳转到定位页面
 */
class LocationPermissionActivity : Activity() {

    /**
     * Non-null only while the location switch dialog exists; used to avoid stacking dialogs across
     * resumes.
     */
    private var locationSwitchDialog: AlertDialog? = null

    private var permissionDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Dismisses both dialogs before teardown, so neither stays attached to a destroyed
        // activity.
        dismissLocationSwitchDialog()
        dismissPermissionDialog()
        super.onDestroy()
    }

    /**
     * Location must be enabled before permission is even examined. Each branch dismisses the other
     * dialog, so at most one shows.
     */
    override fun onResume() {
        super.onResume()
        if (!CommonUtil.isLocationEnabled(this)) {
            // 手机系统主页-设置-位置，开关关闭，未打开定位服务
            dismissPermissionDialog()
            createLocationSwitchDialog()
        } else if (!CommonUtil.hasLocationPermission(this, false)) {
            // 手机系统主页-设置-定位权限，非'使用应用时允许'
            dismissLocationSwitchDialog()
            createPermissionDialog()
        } else {
            dismissLocationSwitchDialog()
            dismissPermissionDialog()
            gotoLocationActivity()
            finish()
        }
    }

    /**
     * Reads key from the VDN page parameters with "" as the default, then URL-decodes it as UTF-8.
     * For example, "Turn%20on+GPS" becomes "Turn on GPS". A malformed escape such as a lone "%"
     * makes decode throw, and the undecoded value is kept. A null result becomes "".
     */
    private fun getParamFromIntent(key: String): String {
        var value: String? = VdnHelper.getPageParameter(getIntent()).getString(key, "")
        try {
            value = URLDecoder.decode(value, "UTF-8")
        } catch (e: Exception) {
            // 解码失败时使用原始值
        }
        return value ?: ""
    }

    private fun gotoLocationActivity() {
        val intent = Intent(this, LocationActivity::class.java).apply {
            addFlags(getIntent().flags)
            // Forwards the incoming launch flags and the VDN bundle extra to LocationActivity.
            VdnHelper.setVdnBundle(this, getIntent().getBundleExtra("com.galdarix.uhome.vdn.KEY_VDN_BUNDLE"))
        }
        startActivity(intent)
    }
    
    /**
     * 系统地理位置GPS开关弹框
     */
    private fun createLocationSwitchDialog() {
        // Skips when finishing or when this dialog already exists.
        if (isFinishing || this.locationSwitchDialog != null) {
            return
        }
        val context: Context = this
        this.locationSwitchDialog = AlertDialog.Builder(context, R.style.SceneCenterDialog).create()
        // The dialog is shown before its window is sized and its content set.
        this.locationSwitchDialog?.show()
        this.locationSwitchDialog?.setCancelable(false)
        this.locationSwitchDialog?.setCanceledOnTouchOutside(false)
        val window = this.locationSwitchDialog?.getWindow()
        if (window == null) {
            return
        }
        // 允许弹框弹出输入法
        window.setGravity(Gravity.CENTER)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window.attributes)
        // Uses a 279dp width in pixels and wraps the height.
        layoutParams.width = CommonUtil.dp2px(context, 279)
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        this.locationSwitchDialog?.setContentView(R.layout.scene_location_switch_dialog)
        val cancelTv = window.findViewById<TextView>(R.id.txt_cancel)
        cancelTv.setOnClickListener {
            dismissLocationSwitchDialog()
            finish()
        }
        val confirmTv = window.findViewById<TextView>(R.id.txt_confirm)
        confirmTv.setOnClickListener {
            // Leaves the dialog open; onResume re-evaluates after the user returns from settings.
            CommonUtil.gotoLocationSettings(this)
        }

        val infoTv = window.findViewById<TextView>(R.id.txt_alert_info)
        // The info text comes from the caller's location_system_content parameter and is blank if
        // the parameter is absent.
        infoTv.text = getParamFromIntent(LOCATION_SYSTEM_CONTENT)
        cancelTv.text = CommonUtil.localization("cancel", getString(R.string.scene_cancel))
        confirmTv.text = CommonUtil.localization("to_settings", getString(R.string.scene_to_settings))

    }

    /**
     * 关闭系统地理位置GPS开关弹框
     */
    private fun dismissLocationSwitchDialog() {
        // Clearing the field lets createLocationSwitchDialog build a new dialog later.
        locationSwitchDialog?.dismiss()
        locationSwitchDialog = null
    }

    /**
     * 系统定位权限弹框
     */
    private fun createPermissionDialog() {
        // Uses the same guard as above, for repeated onResume calls.
        if (isFinishing || this.permissionDialog != null) {
            return
        }
        this.permissionDialog = AlertDialog.Builder(this, R.style.SceneDialog).create()
        this.permissionDialog?.show()
        this.permissionDialog?.setCancelable(false)
        this.permissionDialog?.setCanceledOnTouchOutside(false)
        val window = this.permissionDialog?.getWindow()
        if (window == null) {
            return
        }
        // 允许弹框弹出输入法
        window.setGravity(Gravity.BOTTOM)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(window.attributes)
        // Full width at the bottom of the screen, with the height wrapping the content.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        // Inflates a different layout from the one GeofencePermissionActivity uses for its
        // permission dialog. There is no Android version branch here.
        this.permissionDialog?.setContentView(R.layout.scene_location_permission_dialog)
        val cancelTv = window.findViewById<TextView>(R.id.txt_cancel)
        cancelTv.setOnClickListener {
            dismissPermissionDialog()
            finish()
        }
        val confirmTv = window.findViewById<TextView>(R.id.txt_confirm)
        confirmTv.setOnClickListener {
            CommonUtil.gotoPermissionSettings()
        }
        val titleTv = window.findViewById<TextView>(R.id.txt_alert_title)
        val infoTv = window.findViewById<TextView>(R.id.txt_alert_info)
        // The caller supplies this message through location_content; it is empty when missing.
        infoTv.text = getParamFromIntent(LOCATION_CONTENT)
        titleTv.text = CommonUtil.localization("enable_location_permission", getString(R.string.scene_enable_location_permission))
        cancelTv.text = CommonUtil.localization("cancel", getString(R.string.scene_cancel))
        confirmTv.text = CommonUtil.localization("to_settings", getString(R.string.scene_to_settings))
    }

    /**
     * 关闭系统定位权限弹框
     */
    private fun dismissPermissionDialog() {
        permissionDialog?.dismiss()
        // Allows createPermissionDialog to run again on a later resume.
        permissionDialog = null
    }

    override fun attachBaseContext(newBase: Context) {
        // Resources for the dialogs resolve through the context returned by
        // LocalManageUtil.setLocal.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }

    companion object {

        /**
         * Page parameter keys read by getParamFromIntent for the two dialogs' info text.
         */
        private const val LOCATION_CONTENT = "location_content"

        private const val LOCATION_SYSTEM_CONTENT = "location_system_content"
    }
}
