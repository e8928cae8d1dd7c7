/*
 * Declares the two sides of the Wi-Fi connect page. The Presenter takes page lifecycle calls and
 * user actions such as Wi-Fi changes, connect and copy-password, and it also reports analytics and
 * logic points. The View lets the presenter show or hide inputs, hints, dialogs and progress, and
 * move to other pages. Presenter extends BasePresenter, and View extends BaseView typed on this
 * Presenter, so each view is tied to this presenter type. Only signatures are declared here, so
 * the order of calls and any shared state are fixed by the implementations.
 */
package com.galdarix.uhome.uplus.bind.presentation.wifi

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.enums.WifiPageClickType

interface WifiConnectContract {
    interface Presenter : BasePresenter {

        /**
         * 更新页面来源页的类型
         */
        fun updateFormPageType(fromPage: String)

        fun isWiFiListBack(isWiFiListBack: Boolean)

        //page点击view更新按钮提示
        fun clickCheckWifiState(clickType: WifiPageClickType)

        //实时更新WIFI信息
        fun updateWifiInfo(ssid: String?, bssid: String?)

        //点击连接按钮，规则校验、连接配网环境
        fun verifyWifiInfo(ssid: String, etPasswordValue: String)

        //连接
        fun connect(tvSsidValue: String, etPasswordValue: String)

        //复制WIFI密码到剪切板
        fun copyPassword()

        /**
         * These are presenter counterparts of the Android lifecycle callbacks with the same names;
         * the interface does not fix their order.
         */
        fun onPause()

        fun onResume()

        fun onStop()

        //密码框是否获取焦点
        fun setEditPassWord(editPassWord: Boolean)

        fun analyticsClickChangeWifi()
        fun analyticsPageAppear()
        fun analyticsClickNavbarPop()
        fun analyticsWifiPagePopClick(contentTitle: String, contentText: String, label: String)
        fun fireAnalyticsClickHelp()
        fun fireAnalyticsClickCopyPw()
        /**
         * refererUrl and chooseSsid may be null, but url must always be supplied.
         */
        fun logicPointSetWifiEnd(
            refererUrl: String?,
            url: String,
            chooseSsid: String?
        )

        /**
         * Same shape as logicPointSetWifiEnd without the chosen SSID: refererUrl may be null and
         * url may not.
         */
        fun logicPointDeviceConfigEnd(
            refererUrl: String?,
            url: String
        )
    }

    interface View : BaseView<Presenter> {
        fun showWifiSwitchView()

        //显示没有密码的提示语
        fun passwordToast(hint: String)

        //显示WIFI名称
        fun showSsid(ssid: String)

        //显示WIFI密码
        fun showPassword(password: String)

        //显示密码输入框
        fun showPassWordInput()

        //隐藏密码输入框
        fun hidePassWordInput()

        //显示密码提示
        fun showCheckPassWordHintView()

        //隐藏密码提示
        fun hideCheckPassWordHintView()

        //显示进度框
        fun showProgressDialog()

        /**
         * Counterpart of showProgressDialog; the interface does not track whether a dialog is
         * currently showing.
         */
        fun dismissProgressDialog()

        //展现连接按钮
        fun showBtnText(text: String)

        //wifi名称校验提示
        fun updateWifiNameWarningHint(
            hint: String,
            isHintImageView: Boolean = false
        )

        //wifi密码校验提示
        fun updateWifiPassWordWarningHint(hint: String)

        //隐藏wifi名警告提示
        fun hideWifiNameWarningHint()

        //隐藏wifi密码警告提示
        fun hideWifiPassWordWarningHint()

        //显示复制WiFi密码弹窗
        fun showCopyPwDialog(isSamsung: Boolean)

        /**
         * Paired show and hide calls for the copy-password hint, separate from the copy dialog
         * shown by showCopyPwDialog.
         */
        fun showCopyPassWordHintView()
        fun hideCopyPassWordHintView()

        //跳转至配网流程界面
        fun jumpBindProcessPage(isNeedLogicPoint: Boolean)

        //跳转WIFI列表界面
        fun jumpWifiListPage(ssid: String, bssid: String, wifiInfoState: String)

        fun jumpQrCodePage()

        //跳转权限页
        fun jumpApplyPermissionsPage()

        //跳转指导页
        fun jumpBindGuidancePage()

        //退出整个配网流程
        fun exit()

        //退出配网页面
        fun finishSelf()

        /**
         * Showing the location dialog and opening the location setting are declared as separate
         * calls, so either can be triggered without the other.
         */
        fun showLocationEnabledDialog()
        fun openLocationEnable()
    }
}
