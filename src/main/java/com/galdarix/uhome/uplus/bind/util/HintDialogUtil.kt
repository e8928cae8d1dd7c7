/*
 * Shows one bottom-anchored, non-cancelable two-button prompt that asks the user to grant location
 * or Bluetooth permission, or to turn on location, Bluetooth or Wi-Fi. Each request method first
 * calls initDialog, which creates and shows the dialog. It then fills in the title, the message
 * and both button labels, mostly through LanguageManager. Every method shares the single
 * mAlertDialog reference, so isShowing, dismiss and setOnKeyListener act on whichever dialog the
 * latest request created, and they do nothing before the first request.
 */
package com.galdarix.uhome.uplus.bind.util

import android.app.Activity
import android.content.DialogInterface
import android.view.Gravity
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.interfaceutil.OnDoubleBtnClickListener
import com.galdarix.uhome.uplus.bind.widget.dialog.PermissionDialog

class HintDialogUtil {

    /**
     * Kept after dismiss, and replaced only when a request runs while no dialog is showing.
     */
    private var mAlertDialog: PermissionDialog? = null
    private var title: String? = null
    private var content: String? = null
    private var leftButtonStr: String? = null
    private var rightButtonStr: String? = null


    /**
     * A dialog already on screen is reused rather than stacked. The method returns early, so the
     * caller's listener is not attached and the request method only overwrites the visible texts.
     * Otherwise a new dialog gets the listener and is shown before its texts are set.
     */
    private fun initDialog(activity: Activity, listener: OnDoubleBtnClickListener) {
        if (mAlertDialog != null && mAlertDialog!!.isShowing) {
            return
        }
        mAlertDialog = PermissionDialog(activity)
        mAlertDialog!!.setOnDoubleBtnClickListener(listener)
        mAlertDialog!!.setGravity(Gravity.BOTTOM)
        mAlertDialog!!.show()
        // Back presses and outside touches do not close the dialog, so closing is left to the
        // button listener or to dismiss.
        mAlertDialog!!.setCancelable(false)
        mAlertDialog!!.setCanceledOnTouchOutside(false)
    }

    fun isShowing(): Boolean {
        // False until a request has created a dialog.
        return mAlertDialog?.isShowing ?: false
    }

    fun dismiss() {
        // Does nothing when no dialog exists yet.
        mAlertDialog?.dismiss()
    }

    fun requestLocationPermission(activity: Activity, listener: OnDoubleBtnClickListener) {
        initDialog(activity, listener)
        mAlertDialog?.title?.text =
            LanguageManager.getHintText("permission_location_title", R.string.permission_location_title, activity)
        mAlertDialog?.msg?.text =
            LanguageManager.getHintText("permission_for_device", R.string.permission_for_device, activity)
        mAlertDialog?.leftButton?.text = LanguageManager.getHintText("cancel", R.string.cancel, activity)
        mAlertDialog?.rightButton?.text = LanguageManager.getHintText("goto_enable", R.string.goto_enable, activity)
    }

    fun requestLocationSwitch(activity: Activity, listener: OnDoubleBtnClickListener) {
        initDialog(activity, listener)
        mAlertDialog?.title?.text =
            LanguageManager.getHintText("switch_location_title", R.string.switch_location_title, activity)
        mAlertDialog?.msg?.text =
            LanguageManager.getHintText("switch_location_reason", R.string.switch_location_reason, activity)
        mAlertDialog?.leftButton?.text = LanguageManager.getHintText("cancel", R.string.cancel, activity)
        mAlertDialog?.rightButton?.text = LanguageManager.getHintText("goto_enable", R.string.goto_enable, activity)
    }

    fun requestBluetoothSwitch(activity: Activity, listener: OnDoubleBtnClickListener) {
        initDialog(activity, listener)
        mAlertDialog?.title?.text = "文案待提供翻译"
        mAlertDialog?.msg?.text = "蓝牙开关申请文案，待定"
        mAlertDialog?.leftButton?.text = LanguageManager.getHintText("cancel", R.string.cancel, activity)
        mAlertDialog?.rightButton?.text = LanguageManager.getHintText("goto_enable", R.string.goto_enable, activity)
    }

    fun requestBluetoothPermission(activity: Activity, listener: OnDoubleBtnClickListener) {
        initDialog(activity, listener)
        mAlertDialog?.title?.text =
            LanguageManager.getHintText(
                "permission_device_around_title",
                R.string.permission_device_around_title,
                activity
            )
        mAlertDialog?.msg?.text =
            LanguageManager.getHintText("permission_for_device", R.string.permission_for_device, activity)
        mAlertDialog?.leftButton?.text = LanguageManager.getHintText("cancel", R.string.cancel, activity)
        mAlertDialog?.rightButton?.text = LanguageManager.getHintText("goto_enable", R.string.goto_enable, activity)
    }

    fun requestWifiSwitch(activity: Activity, listener: OnDoubleBtnClickListener) {
        initDialog(activity, listener)
        mAlertDialog?.title?.text =
            LanguageManager.getHintText("switch_wifi_title", R.string.switch_wifi_title, activity)
        mAlertDialog?.msg?.text =
            LanguageManager.getHintText("switch_wifi_reason", R.string.switch_wifi_reason, activity)
        mAlertDialog?.leftButton?.text = LanguageManager.getHintText("cancel", R.string.cancel, activity)
        mAlertDialog?.rightButton?.text = LanguageManager.getHintText("goto_enable", R.string.goto_enable, activity)
    }

    /**
     * Applies only to the current dialog. A dialog created by a later request does not inherit
     * this listener, so call this after the request method.
     */
    fun setOnKeyListener(onKeyListener: DialogInterface.OnKeyListener) {
        mAlertDialog?.setOnKeyListener(onKeyListener)
    }
}
