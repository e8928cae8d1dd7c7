package com.galdarix.uhome.uplus.bind.presentation.nearguide

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView

/**
 * 附近绑定引导页面
 **/
class NearBindGuideContract {

    /**
     * Drives discovery, the countdown, product lookup and dialog actions for the near-bind page.
     * The three logicPoint methods each take the previous page address and the page id being
     * opened next.
     */
    interface Presenter : BasePresenter {

        /**
         * 启动发现
         */
        fun startDiscover()

        /**
         * 停止发现
         */
        fun stopDiscover()

        /**
         * 开始倒计时
         */
        fun startCountDown()

        /**
         * 停止倒计时
         */
        fun stopCountDown()

        /**
         * 重试
         */
        fun onRetryClick()

        /**
         * 手动连接指定wifi
         */
        fun onManualConnectClick()

        /**
         * 获取产品信息
         */
        fun getProInfo()

        /**
         * 节点打点--选型结束
         * @param refererUrl 页面来源，即上个页面地址
         * @param gotoUrl 下个页面地址
         */
        fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String)

        /**
         * 节点打点--设置wifi结束
         * @param refererUrl 页面来源，即上个页面地址
         * @param gotoUrl 下个页面地址
         */
        fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String)

        /**
         * 节点打点--配置设备结束
         * @param refererUrl 页面来源，即上个页面地址
         * @param gotoUrl 下个页面地址
         */
        fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String)
    }

    /**
     * The activity wraps most of these in runOnUiThread, so callers need not be on the main
     * thread. jumpBindProgressPage is the exception and does not post to the UI thread.
     */
    interface View : BaseView<Presenter> {

        /**
         * 显示连接失败的弹框
         */
        fun showFailDialog()

        /**
         * 关闭弹框
         */
        fun dismissDialog()

        /**
         * 设置进度条
         */
        fun setLoadProgress(progress: Int)

        /**
         * 获取产品信息失败
         */
        fun showGetProductInfoFailToast()

        /**
         * 跳转wifi连接页面
         */
        fun jumpWifiConnectPage()

        /**
         * 跳转配网指引页面
         */
        fun jumpBindGuidancePage()

        /**
         * 跳转绑定进度页面
         */
        fun jumpBindProgressPage()

        /**
         * 刷新提示文案
         */
        fun updateTips(tips: String?)
    }
}
