/*
 * Shows a bottom-anchored dialog, hosted by an otherwise blank activity, where the user sees the
 * current Wi-Fi name, types its password and starts network configuration. The activity implements
 * the contract's View. Typed input flows to the presenter through verify and connect, and the
 * presenter pushes results back through the show methods. The activity and the dialog live and die
 * together, because dismissing the dialog finishes the activity. Location settings are opened for
 * a result, and coming back from them asks the presenter to recheck location permission.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifidialog

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.jumpToSystemWifiPage
import com.galdarix.uhome.uplus.bind.util.intentPermissionsPage
import com.galdarix.uhome.uplus.bind.widget.dialog.MAlertDialog

class WifiDialogActivity : LanguageActivity(), WifiDialogContract.View {

    /**
     * dialog 主布局
     */
    private lateinit var dialogView: View

    /**
     * 页面展示 Wi-Fi 名称
     */
    private lateinit var tvWifiName: TextView

    /**
     * 输入 Wi-Fi 密码的输入框
     */
    private lateinit var edtWifiPassword: EditText

    /**
     * 配网按钮
     */
    private lateinit var btnConnect: Button

    /**
     * 显示密码和隐藏密码的按钮
     */
    private lateinit var cbPassword: CheckBox

    /**
     * 提示语
     */
    private lateinit var tvWifiNetWarning: TextView

    /**
     * 关闭按钮
     */
    private lateinit var ivClose: ImageView

    /**
     * wifi 名称展示布局
     */
    private lateinit var lltWifiNameShow: LinearLayout

    /**
     * Location prompt, kept so that a second request can see it is already showing and return
     * early.
     */
    private var mAlertDialog: MAlertDialog? = null

    /**
     * Held so closeDialog can dismiss it, and dismissal in turn finishes the activity.
     */
    private var bottomDialog: AlertDialog? = null

    /**
     * Stays null until setPresenter is called, and every call through it uses ?., so input before
     * then is ignored.
     */
    private var presenter: WifiDialogContract.Presenter? = null

    /**
     * Request code for the location settings screen, matched again in onActivityResult.
     */
    private val REQUEST_CODE_LOCATION = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so that it gets the saved bundle before the base class uses
        // it.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_DISCOVERY.pageId)
        super.onCreate(savedInstanceState)
        // Zero animation resources turn off the activity's own enter transition, so only the
        // dialog's animation shows.
        overridePendingTransition(0, 0)
        initDialogView()
        initDialogListener()
        // The new presenter is not stored here, so the field is filled only if its construction
        // calls setPresenter. Otherwise start and every later presenter call do nothing. Views and
        // listeners are set up first, so they are ready when the presenter starts.
        WifiDialogPresenter(this, this)
        presenter?.start()
    }

    private fun initDialogView() {
        // 用系统的方式加载 dialog
        val dialog = AlertDialog.Builder(this, R.style.alertDialogStyle).create()
        bottomDialog = dialog
        // 设置 dialog 布局
        val inflater: LayoutInflater = LayoutInflater.from(this)
        dialogView = inflater.inflate(R.layout.wifi_connect_dialog, null)
        val window = dialog.window
        dialog.setView(dialogView)
        dialog.show()
        window?.apply {
            // 设置 dialog 位于底部
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
            // params is the window's own attributes object, so the animation line below edits it
            // too. Assigning it back to attributes is what applies the width, height and animation
            // to the already shown window.
            val params = attributes
            // 设置 dialog 宽度
            params.width = StandardUtil.getScreenWidth(this@WifiDialogActivity)
            // 设置 dialog 高度
            params.height = StandardUtil.dip2px(this@WifiDialogActivity, 445F)
            // 添加动画效果
            attributes?.windowAnimations = R.style.bottomDialogAnimation
            attributes = params
        }
        // Touches outside do not dismiss it, while back-key cancelling is not turned off here.
        dialog.setCanceledOnTouchOutside(false)
        // Every dismissal, whatever its cause, ends the activity with no exit animation.
        dialog.setOnDismissListener {
            finish()
            overridePendingTransition(0, 0)
        }
        tvWifiName = dialogView.findViewById(R.id.tv_wifi_name)
        edtWifiPassword = dialogView.findViewById(R.id.edt_input_wifi_password)
        btnConnect = dialogView.findViewById(R.id.btn_connect)
        cbPassword = dialogView.findViewById(R.id.cb_password)
        tvWifiNetWarning = dialogView.findViewById(R.id.tv_wifi_netwarning)
        ivClose = dialogView.findViewById(R.id.iv_wifi_dialog_close)
        lltWifiNameShow = dialogView.findViewById(R.id.llt_wifi_name_show)
    }

    private fun initDialogListener() {
        // Runs verify again when showSsid changes the name, so the presenter can recheck both
        // fields and not only after password edits.
        tvWifiName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter?.verify(
                    tvWifiName.text.toString(),
                    edtWifiPassword.text.toString()
                )
            }
        })
        edtWifiPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 显示和隐藏密码按钮
                if (s != null && s.isNotEmpty()) {
                    cbPassword.visibility = View.VISIBLE
                } else {
                    cbPassword.visibility = View.INVISIBLE
                }
                presenter?.verify(tvWifiName.text.toString(), edtWifiPassword.text.toString())
            }
        })
        // The name is shown in a TextView, not an input, so changing networks goes through the
        // system Wi-Fi page opened here.
        lltWifiNameShow.setOnClickListener {
            jumpToSystemWifiPage(this)
        }
        btnConnect.setOnClickListener {
            presenter?.connect(tvWifiName.text.toString(), edtWifiPassword.text.toString())
        }
        cbPassword.setOnCheckedChangeListener { _, isChecked ->
            // 点击密码显示按钮
            val selec = edtWifiPassword.selectionStart
            edtWifiPassword.transformationMethod =
                if (isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            edtWifiPassword.setSelection(selec)
        }
        ivClose.setOnClickListener {
            closeDialog()
        }
    }

    override fun showConnectButtonEnabled(isEnabled: Boolean) {
        btnConnect.isEnabled = isEnabled
    }

    override fun showSsid(ssid: String) {
        tvWifiName.text = ssid
    }

    override fun closeDialog() {
        // Dismissing fires the listener set in initDialogView, which also finishes the activity.
        bottomDialog?.dismiss()
        finish()
    }

    override fun showNoPermissionsView() {
    }

    override fun jumpApplyPermissionsPage() {
        intentPermissionsPage(this)
    }

    override fun showLocationEnabledDialog() {
        // Returns early if the prompt is already up, so repeated presenter calls do not stack
        // prompts.
        if (mAlertDialog != null && mAlertDialog!!.isShowing) {
            return
        }
        mAlertDialog = MAlertDialog(this, 2) { view ->
            if (view.id == R.id.tv_double_alert_left_cancel) {
                closeDialog()
            }
            if (view.id == R.id.tv_double_alert_right_ok) {
                val locationIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // Opened for a result so that onActivityResult can have the presenter recheck once
                // the user comes back.
                startActivityForResult(locationIntent, REQUEST_CODE_LOCATION)
            }
        }
        mAlertDialog?.show()
        mAlertDialog?.setCancelable(false)
        mAlertDialog?.title?.text = getString(R.string.hint)
        mAlertDialog?.msg?.setText(R.string.connect_location_failure)
        mAlertDialog?.leftTextView?.setText(R.string.binding_asia_cancel)
        mAlertDialog?.rightTextView?.setText(R.string.to_setting)
    }

    override fun showHintText(text: String, color: Int) {
        tvWifiNetWarning.text = text
        tvWifiNetWarning.setTextColor(color)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so returning from location settings triggers the recheck
        // however the user left that screen.
        if (requestCode == REQUEST_CODE_LOCATION) {
            presenter?.checkLocationPermission()
        }
    }

    override fun setPresenter(presenter: WifiDialogContract.Presenter) {
        this.presenter = presenter
    }

    override fun onResume() {
        super.onResume()
        // Lets the presenter refresh after the user returns from another screen, such as the
        // system Wi-Fi page opened from the name row.
        presenter?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }
}
