/*
 * Shows the bind failure page, with tips chosen from the "bindType" and "errorCode" intent extras.
 * It hands retry to its presenter and reports views and clicks through it. The presenter field
 * stays null until setPresenter is called, and every call goes through ?., so presenter actions
 * are skipped while it is unset. The close icon, back key and cancel all close every activity
 * tracked by BindLifecycleManager. Each jump method opens a page through intentClient and then
 * finishes this activity.
 */
package com.galdarix.uhome.uplus.bind.presentation.failure

import android.os.Bundle
import android.view.View
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.databinding.ActivityBindFailedBinding
import com.galdarix.uhome.uplus.bind.presentation.bind.BindActivity
import com.galdarix.uhome.uplus.bind.presentation.configsteps.StepsActivity
import com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.protocol.intentClient
import com.galdarix.uhome.uplus.bind.util.BindLifecycleManager
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader

/**
 * 配网失败界面
 */
class BindFailedActivity : LanguageActivity(), BindFailedContract.View {

    private lateinit var binding: ActivityBindFailedBinding
    /**
     * Nullable because it is only filled by setPresenter.
     */
    private var  presenter:BindFailedContract.Presenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so savedInstanceState reaches it before the base class uses
        // it.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_FINISH_BINDFAILED.pageId)

        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        binding = ActivityBindFailedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The instance is not kept here; the field is filled only through setPresenter.
        BindFailedPresenter(this)
        initView()
        initTipMessage()
    }

    override fun onStart() {
        super.onStart()
        var errorCode = intent.getStringExtra("errorCode") as? String
        // In onStart, so the page-appear event fires every time the page becomes visible again,
        // not only on creation. A missing extra is passed as null.
        presenter?.firebaseAnalyticsPageAppear(errorCode)
    }

    private fun initView() {
        binding.tvBindingFailedRetry.text = LanguageManager.getHintText("retry",R.string.retry,this)
        binding.tvBindingFailedGiveUp.text = LanguageManager.getHintText("cancel",R.string.cancel,this)
        binding.tvBindFailedPageTitle.text = LanguageManager.getHintText("bind_fail",R.string.bind_fail,this)
        binding.tvBindingFailedReason.text = LanguageManager.getHintText("failure_reason",R.string.failure_reason,this)

        // The close icon reports "close" and then ends the whole bind flow, not just this page.
        binding.ivBindFailedPageBack.setOnClickListener {
            presenter?.firebaseAnalyticsClick("close")
            finishAllPage()
        }

        binding.tvBindingFailedRetry.setOnClickListener {
            // 重试前关闭配网流程中的其他页面
            BindLifecycleManager.finishActivity(StepsActivity::class.java.name)
            BindLifecycleManager.finishActivity(WifiConnectActivity::class.java.name)
            BindLifecycleManager.finishActivity(BindActivity::class.java.name)
            // Retry is requested before its click is reported, and only after the three flow pages
            // are closed.
            presenter?.retry()
            presenter?.firebaseAnalyticsClick("Retry")
        }

        binding.tvBindingFailedGiveUp.setOnClickListener {
            presenter?.firebaseAnalyticsClick("Cancel")
            finishAllPage()
        }

    }

    override fun jumpHomePage() {
        // The fourth and fifth goToPage arguments are the same in all three jumps, so only the
        // target page and the map differ.
        intentClient.goToPage(BindPageId.PAGE_HOME_BINDHOME, this, null, null, 0)
        finish()
    }

    override fun jumpWifiPage(map: HashMap<String, String>) {
        intentClient.goToPage(BindPageId.PAGE_WIFI_WIFICONNECT, this, map, null, 0)
        finish()
    }

    override fun finishAllPage() {
        BindLifecycleManager.finishAllActivities()
    }

    override fun jumpStepsPage() {
        intentClient.goToPage(BindPageId.PAGE_STEP_STEPS, this, null, null, 0)
        finish()
    }

    override fun setPresenter(presenter: BindFailedContract.Presenter?) {
        this.presenter = presenter
    }

    /**
     * Back behaves like the close icon: it reports "close" and closes all bind pages instead of
     * returning to the previous one.
     */
    override fun onBackPressed() {
        presenter?.firebaseAnalyticsClick("close")
        finishAllPage()
    }

    private fun initTipMessage() {
        val bindType = intent.getStringExtra("bindType") as? String
        val errorCode = intent.getStringExtra("errorCode") as? String
        // Example: bindType "gatewayLink" with errorCode "14017" shows the gateway-offline tips.
        // "gatewayLink" with any other or missing code shows the gateway failure tips. Any other
        // or missing bindType shows the general failure tips.
        when(bindType) {
            "gatewayLink" -> {
                if ("14017" == errorCode) {
                    showGatewayOfflineView()
                } else {
                    showGatewayBindFailureView()
                }
            }
            else -> {
                showBindFailureView()
            }
        }
    }

    /**
     * 网关下挂设备因为网关离线绑定失败
     */
    private fun showGatewayOfflineView() {
        // Uses the plain string resource rather than LanguageManager, and changes only the reason
        // text and the solution block. Step views keep their layout visibility.
        binding.bindingFailedReasonHint.text = getString(R.string.failure_reason_gw_offline_tips)
        binding.bindingFailedSolution.visibility = View.GONE
    }

    /**
     * 网关下挂设备绑定失败
     */
    private fun showGatewayBindFailureView() {
        // Hides the three step views and the fourth solution row, leaving three solution lines.
        binding.bindingFailedStep1.visibility = View.GONE
        binding.bindingFailedStep2.visibility = View.GONE
        binding.bindingFailedStep3.visibility = View.GONE
        binding.bindingFailedReasonHint.text =LanguageManager.getHintText("bind_fail_reason",R.string.bind_fail_reason,this)
        binding.bindingFailedSolution1.text = LanguageManager.getHintText("bind_fail_reason_1",R.string.bind_fail_reason_1,this)
        binding.bindingFailedSolution2.text = LanguageManager.getHintText("bind_fail_reason_2",R.string.bind_fail_reason_2,this)
        binding.bindingFailedSolution3.text = LanguageManager.getHintText("bind_fail_reason_3",R.string.bind_fail_reason_3,this)
        binding.lltBindingFailedSolution4.visibility = View.GONE
        binding.bindingFailedSolution.visibility = View.VISIBLE
    }

    /**
     * 一般配网失败
     */
    private fun showBindFailureView() {
        binding.bindingFailedReasonHint.text =  LanguageManager.getHintText("bind_fail_desc",R.string.bind_fail_desc,this)
        binding.bindingFailedSolution1.text = LanguageManager.getHintText("bind_fail_desc_1",R.string.bind_fail_desc_1,this)
        binding.bindingFailedSolution2.text = LanguageManager.getHintText("bind_fail_desc_2",R.string.bind_fail_desc_2,this)
        binding.bindingFailedSolution3.text = LanguageManager.getHintText("bind_fail_desc_3",R.string.bind_fail_desc_3,this)
        binding.bindingFailedSolution4.text = LanguageManager.getHintText("keep_phone_bt_open",R.string.keep_phone_bt_open,this)
        // The fourth row is shown explicitly, since this is the only layout that uses it.
        binding.lltBindingFailedSolution4.visibility = View.VISIBLE
        binding.bindingFailedSolution.visibility = View.VISIBLE
    }

}
