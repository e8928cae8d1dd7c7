/*
 * Drives the screen shown once a device is bound, acting as the view half of the BindFinishContact
 * pair. onCreate inflates the layout and sets localized labels, then constructs
 * BindFinishPresenter with this activity. start() only runs if setPresenter was called during that
 * constructor, since the presenter field is otherwise null. Taps on the name row, model row and
 * confirm button go to the presenter, which calls back into the show, dismiss and jump methods
 * here. Lifecycle hooks feed page-appear and disappear analytics, and two dialog fields keep a
 * second request from stacking a dialog while one is showing.
 */
package com.galdarix.uhome.uplus.bind.presentation.finish

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache
import com.galdarix.uhome.uplus.bind.databinding.ActivityBindFinishBinding
import com.galdarix.uhome.uplus.bind.protocol.BindIntentProgressCallback
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.getIntentClient
import com.galdarix.uhome.uplus.bind.protocol.getLoggerClient
import com.galdarix.uhome.uplus.bind.util.BindConfig
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.DebouncedOnClickListener
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.widget.FiEditText
import com.galdarix.uhome.uplus.bind.widget.FiTextView
import io.reactivex.Observable

class BindFinishActivity : LanguageActivity() , BindFinishContact.View {
    private lateinit var binding: ActivityBindFinishBinding
    private var presenter: BindFinishContact.Presenter? = null
    /**
     * Rename dialog; nulled on dismiss and in finishPage so the next request builds a fresh one.
     */
    private var changeDeviceNameDialog: android.app.AlertDialog? = null
    private var bleHintDialog: AlertDialog? = null
    /**
     * Read from the "referUrl" extra, possibly null, and passed to analyticsPageAppear on every
     * resume.
     */
    private var referPageId : String? = null
    /**
     * Set at the end of onCreate and reused by both confirm paths for click analytics.
     */
    private var pageStartTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, which is where the framework first reads the saved state
        // bundle.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_FINISH_BINDFINISH.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityBindFinishBinding.inflate(layoutInflater)
        setContentView(binding.root)
        referPageId = intent.getStringExtra("referUrl")
        initView()
        // The constructed object is not kept here; the presenter reaches the field only through
        // setPresenter.
        BindFinishPresenter(this, this)
        presenter?.start()
        pageStartTime = System.currentTimeMillis()
    }

    override fun setPresenter(presenter: BindFinishContact.Presenter) {
        this.presenter = presenter
    }

    private fun initView() {
        binding.tvBindFinishPageTitle.text = LanguageManager.getHintText("bind_done",  R.string.bind_done, this)
        binding.tvBindFinishDeviceModeHint.text = LanguageManager.getHintText("device_model", R.string.device_model, this)
        binding.tvBindFinishDeviceNameHint.text = LanguageManager.getHintText("device_name", R.string.device_name, this)
        binding.tvBindFinishHint01.text = LanguageManager.getHintText("device_bind_done", R.string.device_bind_done, this)

        binding.btnBindFinishOk.text = LanguageManager.getHintText("use_now", R.string.use_now, this)

        binding.rltBindFinishDeviceNameView.setOnClickListener {
            presenter?.updateName()
        }

        binding.rltBindFinishDeviceModelView.setOnClickListener {
            presenter?.updateModel()
        }
        // The choice between the hint dialog and device details is made on each tap from the
        // shared bind cache.
        binding.btnBindFinishOk.setOnClickListener(object : DebouncedOnClickListener() {
            override fun debouncedOnClick(v: View?) {
                val bindingInfo = DeviceBindDataCache.getInstance().bindingInfo
                getLoggerClient().info("BindingDevice BindFinishActivity debouncedOnClick isQCBindDeviceType,isQCBindNeedWifi,isQCBindConfigNetWorkSuccess={},{},{}", bindingInfo.isQCBindDeviceType, bindingInfo.isQCBindNeedWifi, bindingInfo.isQCBindConfigNetWorkSuccess)
                // Example: a quick-connect type that needs wifi but failed network config gives
                // true && (false || true), so the hint dialog shows. The same type with config
                // success gives true && (false || false), so it goes straight to details.
                if (bindingInfo.isQCBindDeviceType && (!bindingInfo.isQCBindNeedWifi || !bindingInfo.isQCBindConfigNetWorkSuccess)) {//快连设备不需要wifi或配网失败时，提示仅能近距离控制
                    showNearDeviceView()
                } else {
                    presenter?.analyticsClickView(pageStartTime)
                    presenter?.lookDeviceDetail()
                }
            }

        })
    }

    override fun onResume() {
        super.onResume()
        presenter?.analyticsPageAppear(referPageId)
    }

    override fun onRestart() {
        super.onRestart()
        // Runs when the activity returns from being stopped, for example after the model
        // supplement page, so the model row is refreshed.
        presenter?.showModelFromProduct()
    }

    override fun showProgressDialog() {
        showLoadingView(LanguageManager.getHintText("loading", R.string.loading, this))
    }

    override fun dismissProgressDialog() {
        dismissLoadingView()
    }

    override fun showModelVerificationView() {
        binding.tvBindFinishDeviceMode.text = LanguageManager.getHintText("select_model", R.string.select_model, this)
    }

    override fun showDeviceName(deviceName: String?) {
        // A null name leaves whatever text the row already shows.
        deviceName?.let {
            binding.tvBindFinishDeviceName.text = deviceName
        }
    }

    /**
     * Switches the model row from the prompt state set by showModelVerificationView to a real
     * value with the more icon and secondary color.
     */
    override fun showModel(model: String) {
        binding.ivBindFinishModifyModel.setImageResource(R.drawable.more)
        binding.tvBindFinishDeviceMode.text = model
        binding.tvBindFinishDeviceMode.setTextColor(this.resources.getColor(R.color.item_default_secondary))
    }

    override fun dismissChangeNameAlertDialog() {
        changeDeviceNameDialog?.apply {
            // Dismiss is skipped while the activity is finishing, but the field is cleared either
            // way.
            if (this.isShowing && !this@BindFinishActivity.isFinishing)
                changeDeviceNameDialog?.dismiss()
        }
        changeDeviceNameDialog = null
    }

    override fun showToast(hint: String) {
        showToastView(hint)
    }

    override fun showChangeNameAlertDialog(name: String) {
        // Only a visible dialog blocks a new one; a hidden but still referenced dialog is
        // replaced.
        if (changeDeviceNameDialog != null && changeDeviceNameDialog!!.isShowing) {
            return
        }
        changeDeviceNameDialog = android.app.AlertDialog.Builder(this, R.style.alertDialogStyle).create()

        val contentView: View = LayoutInflater.from(this).inflate(R.layout.layout_change_device_name_view, null)
        val window: Window? = changeDeviceNameDialog?.window
        changeDeviceNameDialog?.setView(contentView)

        // The gravity, background, width and animation below are applied after show().
        changeDeviceNameDialog?.show()

        window?.apply {
            setGravity(Gravity.CENTER)
            setBackgroundDrawableResource(R.drawable.bg_fill_default_white_12)
            val layoutParams = attributes
            // Screen width minus 92dp; for example, a 1080px screen where 92dp is 276px gives a
            // dialog 804px wide.
            layoutParams.width = (StandardUtil.getScreenWidth(this@BindFinishActivity) - StandardUtil.dip2px(this@BindFinishActivity, 92.0f))
            val params = window.attributes
            params?.windowAnimations = R.style.center_dialog_open
            window.attributes = layoutParams
        }

        changeDeviceNameDialog?.setCanceledOnTouchOutside(false)
        val tvTitle = contentView.findViewById<FiTextView>(R.id.tv_change_device_name_alert_title)
        val edtInput = contentView.findViewById<FiEditText>(R.id.edt_change_device_name_alert_input)
        val tvCancle = contentView.findViewById<FiTextView>(R.id.tv_change_device_name_alert_cancel)
        val tvOk = contentView.findViewById<FiTextView>(R.id.tv_change_device_name_alert_ok)
        val imvClear = contentView.findViewById<ImageView>(R.id.imv_change_device_name_alert_clear)

        edtInput.requestFocus()
        // The keyboard is requested 500ms later so the dialog window is up and focused first.
        edtInput.postDelayed(Runnable {
            val systemService = getSystemService(INPUT_METHOD_SERVICE)
            val inputMethodManager = systemService as InputMethodManager
            inputMethodManager.showSoftInput(edtInput, InputMethodManager.SHOW_IMPLICIT)
        }, BindConfig.INPUT_POST_DELAY_TIME)

        tvTitle.text = LanguageManager.getHintText("device_name_title", R.string.device_name_title, this)
        tvCancle.text = LanguageManager.getHintText("cancel", R.string.cancel, this)
        tvOk.text = LanguageManager.getHintText("done", R.string.done, this)

        edtInput.setText(name)

        imvClear.setOnClickListener {
            edtInput.setText("")
        }

        tvCancle.setOnClickListener {
            dismissChangeNameAlertDialog()
        }

        // OK does not close the dialog itself; the entered text goes to the presenter, which
        // decides whether to call dismissChangeNameAlertDialog.
        tvOk.setOnClickListener {
            presenter?.checkDeviceName(edtInput.text.toString())
        }
    }

    /**
     * Only non-null ids go into the extras map, and the page is opened without a progress
     * callback.
     */
    override fun jumpModelPage(typeId: String?, deviceId: String?, referPageId: String) {
        val hashMap = hashMapOf<String, String>()
        typeId?.let {
            hashMap["model_supplement_type_id"] = it
        }
        deviceId?.let {
            hashMap["model_supplement_device_id"] = it
        }
        getIntentClient()
            .goToPage(BindPageId.PAGE_MODELADDITIONAL_SUPPLEMENT, this, hashMap, null, 0)
    }

    /**
     * The Observable is cold, so navigation starts only on subscribe, and each subscription calls
     * goToPage again.
     */
    override fun jumpDeviceDetailPage(map: HashMap<String, String>): Observable<Boolean> {
        return Observable.create { emitter->
            getIntentClient()
                .goToPage(BindPageId.PAGE_DEVICE_DETAIL, this@BindFinishActivity, map, object : BindIntentProgressCallback {
                    override fun callback(progress: Int) {
                        // The success progress value emits true and completes. Any other value
                        // fails the stream with an empty-message exception, so subscribers must
                        // handle onError.
                        if (progress == BindIntentProgressCallback.PROGRESS_SUCCESS) {
                            getLoggerClient().info("BindingDevice BindFinishActivity jumpDeviceDetailPage success")
                            emitter.onNext(true)
                            emitter.onComplete()
                        } else {
                            emitter.onError(Exception(""))
                        }
                    }
                }, 0)
        }
    }

    override fun finishPage() {
        getLoggerClient().info("BindingDevice BindFinishActivity finishPage success")
        // Clears the rename dialog reference and finishes the activity.
        changeDeviceNameDialog = null
        finish()
    }

    override fun onPause() {
        super.onPause()
        presenter?.analyticsPageDisappear()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the keyboard for whichever view still holds focus, such as the rename field, so it
        // does not outlive the page.
        val currentFocus: View? = this.currentFocus
        currentFocus?.apply {
            val systemService = this@BindFinishActivity.getSystemService(INPUT_METHOD_SERVICE)
            (systemService as InputMethodManager).hideSoftInputFromWindow(this.windowToken, 0)
        }
        getLoggerClient().info("BindingDevice BindFinishActivity onDestroy  close page")
    }

    /**
     * Back presses are consumed without calling super; within this class the activity only
     * finishes through finishPage.
     */
    override fun onBackPressed() {
    }

    fun showNearDeviceView(){
        // Posted to the UI thread so it can be called off the main thread, and it uses the same
        // show-once guard as the rename dialog.
        runOnUiThread {
            if (bleHintDialog != null && bleHintDialog!!.isShowing) {
                return@runOnUiThread
            }
            bleHintDialog = AlertDialog.Builder(this).create()

            val contentView: View =LayoutInflater.from(this).inflate(R.layout.layout_bind_success_ble_hint_dialog, null)
            val window: Window? = bleHintDialog?.window
            bleHintDialog?.setView(contentView)
            bleHintDialog?.show()
            // Bottom-anchored and as wide as the screen, with a bottom-sheet style animation.
            window?.apply {
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawableResource(R.drawable.bg_wifi_dialog_shape)
                val layoutParams = attributes
                layoutParams.width = (StandardUtil.getScreenWidth(this@BindFinishActivity))
                val params = window.attributes
                params?.windowAnimations = R.style.bottomDialogAnimation
                window.attributes = layoutParams
            }
            bleHintDialog?.setCanceledOnTouchOutside(false)
            val tvTitle = contentView.findViewById<FiTextView>(R.id.tv_bind_success_ble_hint_title)
            tvTitle?.text = LanguageManager.getHintText("tips", R.string.tips, this)
            val tvHint = contentView.findViewById<FiTextView>(R.id.tv_bind_success_ble_hint_01)
            tvHint?.text = LanguageManager.getHintText("only_bt_nearby_control", R.string.only_bt_nearby_control, this)
            val tvHint2 = contentView.findViewById<FiTextView>(R.id.tv_bind_success_ble_hint_02)
            tvHint2?.text = LanguageManager.getHintText("wifi_setting_after_far_control", R.string.wifi_setting_after_far_control, this)

            val ivHint: ImageView? = contentView.findViewById<ImageView>(R.id.iv_bind_success_ble_hint_)
            var layoutParams: ViewGroup.LayoutParams? = ivHint?.layoutParams
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            // The image height is half of the screen width minus 40dp, using integer division. For
            // example, 1080px minus 120px gives 960, so the height is 480px.
            val width: Int = dm.widthPixels - StandardUtil.dip2px(this@BindFinishActivity, 40.0f)
            layoutParams?.height = width / 2
            ivHint?.layoutParams = layoutParams

            val tvBleHintOk = contentView.findViewById<FiTextView>(R.id.tv_bind_ble_control_ok)
            tvBleHintOk?.text = LanguageManager.getHintText("ble_control_sure", R.string.ble_control_sure, this)
            // Closes the hint and then takes the same analytics and device-detail path as the
            // confirm button's else branch.
            tvBleHintOk?.setOnClickListener {
                bleHintDialog?.apply {
                    if (this.isShowing && !this@BindFinishActivity.isFinishing)
                        bleHintDialog?.dismiss()
                }
                presenter?.analyticsClickView(pageStartTime)
                presenter?.lookDeviceDetail()
            }

        }
    }
}
