/*
 * Shows a bottom dialog listing Wi-Fi networks and returns the picked SSID and BSSID to the
 * calling screen as the activity result. onCreate reads the current network and a notice type from
 * the intent, and creates the presenter. It then builds the dialog and starts the presenter, which
 * delivers networks through showWifiList and later refreshWifiList. Both fill one shared list that
 * the adapter reads. Any dismissal of the dialog ends the activity, and finish in turn dismisses
 * the dialog.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifilist

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galdarix.uhome.uplus.bind.R
import com.galdarix.uhome.uplus.bind.base.LanguageActivity
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean
import com.galdarix.uhome.uplus.bind.presentation.wifi.WifiConnectActivity
import com.galdarix.uhome.uplus.bind.protocol.BindPageId
import com.galdarix.uhome.uplus.bind.util.LanguageManager
import com.galdarix.uhome.uplus.bind.util.StandardUtil
import com.galdarix.uhome.uplus.bind.util.StringReplace
import com.galdarix.uhome.uplus.bind.util.fixBundleClassLoader
import com.galdarix.uhome.uplus.bind.util.jumpToSystemWifiPage
import com.galdarix.uhome.uplus.bind.widget.FiTextView

class WiFiListActivity : LanguageActivity(), WiFiListContract.View {

    private lateinit var ivWifiListRefresh: ImageView
    private lateinit var ivWifiListClose: ImageView
    private lateinit var rcyWifiListItem: RecyclerView
    private lateinit var tvWifiStateDec: FiTextView

    /**
     * Read from intent extras in onCreate; ssid and bssid are handed to the adapter, and ssid is
     * also inserted into the hotspot notice.
     */
    private var ssid: String? = null
    private var bssid: String? = null
    private var noticeType: String? = null
    private var presenter: WiFiListContract.Presenter? = null
    internal var wiFiListAdapter: WiFiListAdapter? = null

    /**
     * The one list instance the adapter holds; refreshes mutate it in place rather than replacing
     * it.
     */
    private val supportWifiInfoList = mutableListOf<FreBssidBean>()

    private lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the saved bundle is prepared before the base class
        // restores state from it.
        fixBundleClassLoader(this, savedInstanceState, BindPageId.PAGE_WIFI_CHANGE_LIST.pageId)
        super.onCreate(savedInstanceState)
        StandardUtil.setStatusBarHide(this)
        overridePendingTransition(0,0)
        ssid = intent?.getStringExtra("wifi_ssid")
        bssid = intent?.getStringExtra("wifi_bssid")
        noticeType = intent?.getStringExtra("wifi_notice_type")
        // The presenter field is set only in setPresenter, so this constructor must call back into
        // it for start() below to run.
        WiFiListPresenter(this, this)
        // Must come before start(): showWifiList uses rcyWifiListItem, which is a lateinit
        // assigned only in showDialog.
        showDialog()
        presenter?.start()
        presenter?.fireAnalyticsPageAppear()
    }

    private fun showDialog() {
        dialog = AlertDialog.Builder(
            this, R.style.alertDialogStyle
        ).create()
        val view: View = LayoutInflater.from(this).inflate(R.layout.activity_wifi_list, null)
        val window: Window? = dialog.window
        dialog.setView(view)
        dialog.show()
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setBackgroundDrawableResource(R.drawable.bg_dialog_shape)
            // Width spans the full screen and height is fixed at 448 dp converted to pixels.
            val lp: WindowManager.LayoutParams = it.attributes
            lp.width = StandardUtil.getScreenWidth(this)
            lp.height = StandardUtil.dip2px(this, 448F)
            window.attributes.windowAnimations = R.style.bottomDialogAnimation
            it.attributes = lp
        }
        dialog.setCanceledOnTouchOutside(false)
        view.findViewById<FiTextView>(R.id.tv_wifi_state_title).text =
            LanguageManager.getHintText("select_24g_wifi", R.string.select_24g_wifi, this)

        tvWifiStateDec = view.findViewById(R.id.tv_wifi_state_dec)
        // A null or unrecognized notice type hides the description line entirely.
        when (noticeType) {
            "WIFI_IS_5G" -> {
                tvWifiStateDec.text =
                    LanguageManager.getHintText("change_to_24g", R.string.change_to_24g, this)
            }
            "WIFI_IS_HOTSPOT" -> {
                // The localized template and the current ssid, which may be null, go to
                // StringReplace.replace, and the result is shown.
                val resultStr = StringReplace.replace(
                    LanguageManager.getHintText(
                        "hot_point_wifi_not_allowed",
                        R.string.hot_point_wifi_not_allowed,
                        this
                    ), ssid
                )
                tvWifiStateDec.text = resultStr
            }
            "WIFI_IS_NO_PW" -> {
                tvWifiStateDec.text =
                    LanguageManager.getHintText(
                        "unsafe_wifi_with_no_psd",
                        R.string.unsafe_wifi_with_no_psd,
                        this
                    )
            }
            else -> {
                tvWifiStateDec.visibility = View.GONE
            }
        }

        ivWifiListRefresh = view.findViewById(R.id.iv_wifi_list_refresh)
        ivWifiListClose = view.findViewById(R.id.iv_wifi_list_close)
        rcyWifiListItem = view.findViewById(R.id.rcy_wifi_list_item)

        // The spin animation disables the button until it ends, which blocks repeated taps during
        // a refresh.
        ivWifiListRefresh.setOnClickListener {
            presenter?.fireAnalyticsRefreshClick()
            startAnimation(it)
            presenter?.refresh()
        }
        ivWifiListClose.setOnClickListener {
            dialog.dismiss()
            presenter?.fireAnalyticsClose()
        }
        // Every dismissal, whether from the close button, finish or back, closes the activity 200
        // ms later without a transition. In that delayed finish call the dialog is no longer
        // showing, so it is not dismissed again.
        dialog.setOnDismissListener {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    finish()
                    overridePendingTransition(0, 0)
                }, 200
            )
        }
    }

    /**
     * Each call builds a new adapter over the shared list. An empty FreBssidBean is appended, so
     * the list always has one more item than the input; an empty input still yields one row.
     */
    override fun showWifiList(wifiInfoList: List<FreBssidBean>) {
        supportWifiInfoList.clear()
        supportWifiInfoList.addAll(wifiInfoList)
        supportWifiInfoList.add(FreBssidBean())
        wiFiListAdapter =
            WiFiListAdapter(
                this,
                supportWifiInfoList,
                ssid,
                bssid
            ).also { adapter ->
                rcyWifiListItem.adapter = adapter
                rcyWifiListItem.layoutManager = LinearLayoutManager(this)
                // Choosing a network records analytics, then returns its ssid and bssid through
                // finishPage.
                adapter.setOnItemClickListener { _, rtAppInfo ->
                    run {
                        presenter?.fireAnalyticsChooseWifi(rtAppInfo.ssid)
                        finishPage(rtAppInfo.ssid, rtAppInfo.bssid)
                    }
                }
                adapter.setHelpClickListener {
                    presenter?.fireAnalyticsHelpClick()
                    showToastView(it)
                }
                adapter.setAddManuallyClickListener {
                    presenter?.fireAnalyticsAddManuallyClick()
                    // Opens the system Wi-Fi settings and finishes without setting a result.
                    jumpToSystemWifiPage(this)
                    finish()
                }
            }
    }

    /**
     * Only updates the shared list. If showWifiList has not yet run, the adapter is null and
     * nothing is redrawn until an adapter is attached.
     */
    override fun refreshWifiList(wifiInfoList: List<FreBssidBean>) {
        supportWifiInfoList.clear()
        supportWifiInfoList.addAll(wifiInfoList)
        supportWifiInfoList.add(FreBssidBean())
        wiFiListAdapter?.notifyDataSetChanged()
    }

    private fun finishPage(ssid: String, bssid: String) {
        // Result code 4000 carries the choice under the same extra keys that onCreate reads.
        setResult(
            4000, Intent(
                this,
                WifiConnectActivity::class.java
            ).putExtra("wifi_ssid", ssid).putExtra("wifi_bssid", bssid)
        )
        finish()
    }

    override fun setPresenter(presenter: WiFiListContract.Presenter?) {
        this.presenter = presenter
    }

    private fun startAnimation(view: View?) {
        val animation = AnimationUtils.loadAnimation(this, R.anim.wifi_list_refresh_anim)
        animation?.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {
                view?.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animation?) {
                view?.isEnabled = true
                //加载动画完成，更新一次数据
                wiFiListAdapter?.notifyDataSetChanged()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        view?.startAnimation(animation)
    }

    /**
     * Dismissing here fires the dismiss listener, which schedules another finish after 200 ms.
     */
    override fun finish() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Goes through the override above, so a dialog still showing is dismissed.
        finish()
    }
}
