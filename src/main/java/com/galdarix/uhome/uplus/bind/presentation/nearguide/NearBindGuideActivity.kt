/*
 * Shows the guide for binding a device by bringing the phone close to it, and lets a presenter
 * drive the scan. onCreate reads the hint HTML, image URL, app name, discovery ID and product
 * number from the intent and sizes the guide image. It then builds a NearBindGuidePresenter with
 * this activity as its view. Discovery and the countdown start in onStart and stop in onStop. The
 * presenter reports back through the View callbacks: progress, tips, the failure dialog, or a move
 * to one of three pages, and each move finishes this activity.
 */
package com.galdarix.uhome.uplus.bind.presentation.nearguide

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import com.bumptech.glide.Glide
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityNearBindGuideBinding
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.getIntentClient
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.StringReplace
import com.galdarix.uhome.uplus.bind.widget.FiTextView

/**
 * 附近绑定引导页面
 **/
class NearBindGuideActivity : LanguageActivity(), NearBindGuideContract.View {

    /**
     * Set only through setPresenter. Every call on it uses ?., so until the presenter registers
     * itself, those calls do nothing.
     */
    private var presenter: NearBindGuideContract.Presenter? = null

    /*** 侦听弹框*/
    var dialog: AlertDialog? = null

    /*** 侦听弹框-点击重试*/
    private lateinit var btnRetry: FiTextView

    /*** 侦听弹框-手动连接WiFi*/
    private lateinit var btnManualConnection: FiTextView

    /** 上页面refer **/
    var referUrl: String? = null

    /*** 布局绑定 */
    lateinit var binding: ActivityNearBindGuideBinding

    /**
     * If the intent is null, the activity finishes right after the layout is set. No presenter is
     * created then, so onStart and onStop have nothing to call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 状态栏隐藏
        StandardUtil.setStatusBarHide(this@NearBindGuideActivity)
        // binding is lateinit, so it must be assigned here before any presenter callback such as
        // setLoadProgress or updateTips touches a view.
        binding = ActivityNearBindGuideBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // 入参
        val intent = intent ?: return finish()
        //温馨提示1
        val proxAuthDesc = intent.getStringExtra("proxAuthDesc")
        //图片地址
        val proxAuthImg: String? = intent.getStringExtra("proxAuthImg")
        //app展示名称
        val appTypeName: String? = intent.getStringExtra("appTypeNameFl")
        //发现ID
        val discoveryId: String? = intent.getStringExtra("discoveryId")
        //产品ID
        val productNo: String? = intent.getStringExtra("productNo")
        // 上页面refer
        referUrl = intent.getStringExtra("referUrl")
        // 初始化控件
        if (!proxAuthDesc.isNullOrBlank()) {
            // The extra is read as HTML and surrounding whitespace is trimmed. A missing or blank
            // extra falls through to the localized default below.
            binding.tvNearBindHint01.text = Html.fromHtml(proxAuthDesc).trim()
        } else {
            // Default distance hint, used when no usable proxAuthDesc was passed.
            binding.tvNearBindHint01.text =  LanguageManager.getHintText("phone_distance_far",R.string.phone_distance_far,this@NearBindGuideActivity)
        }

        // 温馨提示2  替换占位符
        val tips2 = StringReplace.replace(LanguageManager.getHintText("phone_distance_nearby",R.string.phone_distance_nearby,this),appTypeName)
        // The localized nearby hint is passed with appTypeName, which may be null, through
        // StringReplace.replace before it is shown.
        binding.tvNearBindHint02.text = tips2

        //倒计时文案
        binding.tvNearBindCountdown.text = LanguageManager.getHintText("scanning_30s_wait",R.string.scanning_30s_wait,this)

        // 引导图宽度为屏幕宽度减去边距，高度为宽度的3/4
        val screenWidth = StandardUtil.getScreenWidth(this@NearBindGuideActivity) - StandardUtil.dip2px(this, 40F)
        // Example: on a 1080 px wide screen where dip2px turns 40 dp into 120 px, the image gets
        // width 960 and height 720.
        val layoutParams = binding.givNearBindGuide.layoutParams
        // 宽度
        layoutParams.width = screenWidth
        // 高度
        layoutParams.height = (screenWidth * 0.75).toInt()
        binding.givNearBindGuide.layoutParams = layoutParams
        // The bundled near-bind drawable is shown while the remote image loads and again if the
        // load fails.
        Glide.with(this)
            .load(proxAuthImg)
            .placeholder(R.drawable.bind_icon_near_defalut)
            .error(R.drawable.bind_icon_near_defalut)
            .into(binding.givNearBindGuide)
            // 返回按钮
        binding.ivNearBindGuideBack.setOnClickListener {
            // Discovery and the countdown are stopped before finish so that no callback reaches a
            // closing page.
            presenter?.stopDiscover()
            presenter?.stopCountDown()
            finish()
        }
        // 创建presenter
        NearBindGuidePresenter(this@NearBindGuideActivity,discoveryId,this@NearBindGuideActivity,productNo)
        // 获取产品信息
        presenter?.getProInfo()

    }

    private fun getActivity(): Activity {
        return this@NearBindGuideActivity
    }

    /**
     * 显示连接失败的弹框
     */
    override fun showFailDialog() {
        // The same AlertDialog is reused on repeat failures. Each call inflates a fresh view and
        // passes it to setView, so btnRetry and btnManualConnection always point at the latest
        // buttons.
        runOnUiThread {
            if (dialog == null) {
                dialog = AlertDialog.Builder(this@NearBindGuideActivity, R.style.alertDialogStyle).create()
            }
            val view = LayoutInflater.from(this@NearBindGuideActivity).inflate(R.layout.dialog_near_bind_guide, null)
            run {
                dialog!!.apply {
                setView(view)
                // show comes before the window changes so that the bottom gravity, background and
                // full-screen width apply to a window that already exists.
                show()
                setCanceledOnTouchOutside(false)
                setCancelable(true)
            }}
            dialog?.apply {
                val window = window
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM)
                    window.setBackgroundDrawableResource(R.drawable.bg_dialog_near_bind)
                    val lp = window.attributes
                    // The dialog spans the full screen width, which sits at the bottom edge as a
                    // sheet.
                    lp.width = StandardUtil.getScreenWidth(getActivity())
                    window.attributes = lp
                }
            }
            //标题
            view.findViewById<FiTextView>(R.id.tv_near_guide_fail_dialog_title).apply {
                text = LanguageManager.getHintText("connect_device_timeout",R.string.connect_device_timeout,this@NearBindGuideActivity)
            }
            //副标题
            view.findViewById<FiTextView>(R.id.tv_near_guide_fail_dialog_subtitle).apply {
                text = LanguageManager.getHintText("phone_nearby_or_click_wifi",R.string.phone_nearby_or_click_wifi,this@NearBindGuideActivity)
            }
            //重试文案
            btnRetry = view.findViewById<FiTextView>(R.id.btn_retry).apply {
                text = LanguageManager.getHintText("retry",R.string.retry,this@NearBindGuideActivity)
            }
            //手动连接指定WiFi
            btnManualConnection = view.findViewById<FiTextView>(R.id.btn_manual_connection).apply {
                text = LanguageManager.getHintText("click_wifi_setting",R.string.click_wifi_setting,this@NearBindGuideActivity)
            }

            btnRetry.setOnClickListener {
                // Retry and manual connection are both handed to the presenter, which decides
                // whether to dismiss the dialog or navigate.
                presenter?.onRetryClick()
            }

            btnManualConnection.setOnClickListener {
                presenter?.onManualConnectClick()
            }
            /**
             * 屏蔽掉系统back键
             */
            dialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event -> event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK })

        }
    }

    /**
     * 关闭弹框
     */
    override fun dismissDialog() {
        runOnUiThread {
            // Dismisses only a showing dialog.
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }

    /**
     *设置进度条
     */
    override fun setLoadProgress(progress: Int) {
        runOnUiThread {
            // Wrapped in runOnUiThread because the presenter may report progress from a non-UI
            // thread.
            binding.nearBindCountdown.setProgress(progress)
        }
    }

    /**
     * 获取产品信息失败
     */
    override fun showGetProductInfoFailToast() {
        runOnUiThread {
            showToastView(LanguageManager.getHintText("no_device_info",R.string.no_device_info,this))
        }
    }

    /**
     * 跳转wifi连接页面
     */
    override fun jumpWifiConnectPage() {
        runOnUiThread {
            // 选型结束打点
            presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_WIFI_WIFICONNECT.pageId)
            // 停止倒计时
            presenter?.stopCountDown()
            // 停止发现
            presenter?.stopDiscover()
            // No extras are passed to the Wi-Fi connect page, so the map stays empty.
            val intentArgs = HashMap<String, String?>()
            getIntentClient().goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, getActivity(), intentArgs)
            finish()
        }
    }

    /**
     * 跳转配网指引页面
     */
    override fun jumpBindGuidancePage() {
        runOnUiThread {
            // 选型结束打点
            presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
            //设置Wi-Fi打点
            presenter?.logicPointSetWifiEnd(referUrl, BindPageId.PAGE_STEP_STEPS.pageId)
            // 停止倒计时
            presenter?.stopCountDown()
            // 停止发现
            presenter?.stopDiscover()
            // 跳转页面
            val intentArgs = HashMap<String, String?>()
            // Logging, stopping the countdown and discovery, and then navigating all run in one
            // UI-thread block, so they happen in this order.
            getIntentClient().goToPage(BindPageId.PAGE_STEP_STEPS, getActivity(), intentArgs)
            // finish
            finish()
        }
    }

    /**
     * 跳转绑定进度页面
     */
    override fun jumpBindProgressPage() {
        //选型结束打点
        presenter?.logicPointSelectModelEnd(referUrl, BindPageId.PAGE_BIND_BINDING.pageId)
        //设置Wi-Fi打点
        presenter?.logicPointSetWifiEnd(referUrl, BindPageId.PAGE_BIND_BINDING.pageId)
        //配置设备结束打点
        presenter?.logicPointDeviceConfigEnd(referUrl, BindPageId.PAGE_BIND_BINDING.pageId)
        // The next page's referUrl is set to the discovery page ID, not to the referUrl this
        // activity received. Unlike the two jump methods above, this body is not wrapped in
        // runOnUiThread.
        val intent = java.util.HashMap<String, String?>()
        intent["referUrl"] = BindPageId.PAGE_DISCOVERY_DISCOVERY.pageId
        getIntentClient()
            .goToPage(BindPageId.PAGE_BIND_BINDING, this, intent,null,0)
        // The countdown and discovery are not stopped here directly. onStop stops them once the
        // finishing activity leaves the screen.
        finish()
    }

    /**
     * 刷新提示文案
     */
    override fun updateTips(tips: String?) {
       runOnUiThread {
           //温馨提示1
           if (!tips.isNullOrBlank()) {
               // Blank or null tips keep the current hint. Unlike the onCreate text, tips are
               // shown as plain text without HTML parsing.
               binding.tvNearBindHint01.text = tips.trim()
           }
       }
    }

    /**
     * 设置presenter
     */
    override fun setPresenter(presenter: NearBindGuideContract.Presenter?) {
        // Called by the presenter to register itself. Every presenter?.call in this activity
        // depends on this assignment.
        this.presenter = presenter
    }

    /**
     * 启动时启动发现和倒计时
     */
    override fun onStart() {
        super.onStart()
        // onStart runs every time the activity becomes visible again, so coming back from the
        // background restarts the countdown and then discovery.
        presenter?.startCountDown()
        presenter?.startDiscover()
    }

    /**
     * 停止时停止发现和倒计时
     */
    override fun onStop() {
        super.onStop()
        // Stops both when the activity is hidden or finishing, so no scan or timer keeps running
        // off screen.
        presenter?.stopCountDown()
        presenter?.stopDiscover()
    }

    /**
     * 销毁时关闭弹框
     */
    override fun onDestroy() {
        super.onDestroy()
        // Closes a dialog that is still showing so the destroyed activity does not leave its
        // window behind.
        dismissDialog()
    }


}
