/*
 * A gate activity that sets no content view of its own. On every resume it checks that system
 * location is on and that location permission passes CommonUtil.hasLocationPermission with true.
 * For whatever is missing it shows one of two non-cancelable dialogs; once both hold, it starts
 * GeofenceActivity and finishes. Because the check lives in onResume, coming back from the
 * settings screens opened by the confirm buttons re-runs it. Each dialog field is non-null only
 * while that dialog exists, which keeps at most one of each kind.
 */
package com.galdarix.uhome.seasia.scene.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galdarix.uhome.seasia.scene.R
import com.galdarix.uhome.seasia.scene.util.CommonUtil
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil
import com.galdarix.uhome.vdn.util.VdnHelper

/**
 * 检查定位开关和定位权限，满足后跳转到地理围栏页面
 */
class GeofencePermissionActivity : Activity() {

    /**
     * The create method returns early while this is set, so repeated resumes do not stack dialogs.
     */
    private var locationSwitchDialog: AlertDialog? = null

    private var permissionDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The location switch is checked before permission. Each branch dismisses the other dialog, so
     * at most one is on screen.
     */
    override fun onResume() {
        super.onResume()
        if (!CommonUtil.isLocationEnabled(this)) {
            // 手机系统主页-设置-位置，开关关闭，未打开定位服务
            dismissPermissionDialog()
            createLocationSwitchDialog()
        } else if (!CommonUtil.hasLocationPermission(this, true)) {
            // 手机系统主页-设置-定位权限，非'始终允许'
            dismissLocationSwitchDialog()
            createPermissionDialog()
        } else {
            dismissLocationSwitchDialog()
            dismissPermissionDialog()
            // Forwarding happens before finish, so this gate is not left behind GeofenceActivity.
            gotoGeofenceActivity()
            finish()
        }
    }

    private fun gotoGeofenceActivity() {
        val intent = Intent(this, GeofenceActivity::class.java).apply {
            // Copies the incoming launch flags and the VDN bundle extra, so GeofenceActivity
            // starts with the same flags and VDN data this activity received.
            addFlags(getIntent().flags)
            VdnHelper.setVdnBundle(this, getIntent().getBundleExtra("com.galdarix.uhome.vdn.KEY_VDN_BUNDLE"))
        }
        startActivity(intent)
    }

    /**
     * 系统地理位置GPS开关弹框
     */
    private fun createLocationSwitchDialog() {
        // Does nothing if the activity is finishing or this dialog already exists; onResume calls
        // this on every return to the foreground.
        if (isFinishing || this.locationSwitchDialog != null) {
            return
        }
        val context: Context = this
        this.locationSwitchDialog = AlertDialog.Builder(context, R.style.SceneCenterDialog).create()
        // The dialog is shown first. Its window is sized and its content replaced afterwards, and
        // the content replaces AlertDialog's default layout.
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
        // A fixed 279dp width converted to pixels for the screen density; the height wraps the
        // content.
        layoutParams.width = CommonUtil.dp2px(context, 279)
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        this.locationSwitchDialog?.setContentView(R.layout.scene_location_switch_dialog)
        val cancelTv = window.findViewById<TextView>(R.id.txt_cancel)
        cancelTv.setOnClickListener {
            dismissLocationSwitchDialog()
            // Ends the gate without forwarding; onDestroy then finds the field already null.
            finish()
        }
        val confirmTv = window.findViewById<TextView>(R.id.txt_confirm)
        confirmTv.setOnClickListener {
            // Only opens location settings and leaves the dialog up. On return, onResume either
            // keeps it or dismisses it and moves on.
            CommonUtil.gotoLocationSettings(this)
        }

        val infoTv = window.findViewById<TextView>(R.id.txt_alert_info)
        // Each label passes CommonUtil.localization a key together with the bundled string
        // resource.
        infoTv.text = CommonUtil.localization("location_enable_location_switch", getString(R.string.scene_to_enable_location))
        cancelTv.text = CommonUtil.localization("cancel", getString(R.string.scene_cancel))
        confirmTv.text = CommonUtil.localization("to_settings", getString(R.string.scene_to_settings))

    }

    /**
     * 关闭系统地理位置GPS开关弹框
     */
    private fun dismissLocationSwitchDialog() {
        // When no dialog exists, this only clears the field. Clearing it is what allows a later
        // create call to build a new dialog.
        locationSwitchDialog?.dismiss()
        locationSwitchDialog = null
    }

    /**
     * 系统定位权限弹框
     */
    private fun createPermissionDialog() {
        // Uses the same guard as the location switch dialog, for the same repeated onResume calls.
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
        // Full-width and anchored at the bottom, unlike the centered 279dp location switch dialog.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        this.permissionDialog?.setContentView(R.layout.scene_geofence_permission_dialog)
        val cancelTv = window.findViewById<TextView>(R.id.txt_cancel)
        cancelTv.setOnClickListener {
            dismissPermissionDialog()
            finish()
        }
        val confirmTv = window.findViewById<TextView>(R.id.txt_confirm)
        confirmTv.setOnClickListener {
            // Opens permission settings; the outcome is checked again in onResume when the user
            // comes back.
            CommonUtil.gotoPermissionSettings()
        }
        val titleTv = window.findViewById<TextView>(R.id.txt_alert_title)
        val infoTv = window.findViewById<TextView>(R.id.txt_alert_info)
        val settingIv = window.findViewById<ImageView>(R.id.img_alert_setting)
        // Below API 29 the info text key and the settings illustration both differ.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Android 10系统以下信息跟其他系统不一样
            infoTv.text = CommonUtil.localization("location_tips_android", getString(R.string.scene_enable_location_permission_info_lower_system))
            settingIv.setImageResource(R.drawable.scene_permission_setting_lower_system)
        } else {
            infoTv.text =
                CommonUtil.localization("location_always_tips_android", getString(R.string.scene_enable_location_permission_info))
        }

        titleTv.text = CommonUtil.localization("enable_location_permission", getString(R.string.scene_enable_location_permission))
        cancelTv.text = CommonUtil.localization("cancel", getString(R.string.scene_cancel))
        confirmTv.text = CommonUtil.localization("to_settings", getString(R.string.scene_to_settings))
    }

    /**
     * 关闭系统定位权限弹框
     */
    private fun dismissPermissionDialog() {
        permissionDialog?.dismiss()
        permissionDialog = null
    }

    override fun attachBaseContext(newBase: Context) {
        // Builds the activity on the context returned by LocalManageUtil.setLocal, so getString
        // calls in the dialogs resolve through it.
        super.attachBaseContext(LocalManageUtil.setLocal(newBase))
    }

    override fun onDestroy() {
        // Tears down any open dialog before the activity is destroyed, so none outlives it.
        dismissLocationSwitchDialog()
        dismissPermissionDialog()
        super.onDestroy()
    }
}
