/*
 * Declares the view-presenter contract for the model selection screen. The presenter loads brands
 * and paged model lists, reports page-flow end points and sends analytics events. The view renders
 * results, shows dialogs or toasts and jumps to the next binding page. Only interfaces are
 * declared here, so call order and data flow depend on the classes that implement them. The View
 * comments describe brand data arriving before model data is loaded.
 */
package com.galdarix.uhome.uplus.bind.presentation.model

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.protocol.model.BrandInfo
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo

interface SelectModelContract {

    /**
     * Every member returns Unit, so the view reports nothing back to the presenter through these
     * calls and only reacts to what it is told.
     */
    interface View : BaseView<Presenter> {
        /**
         * 初始化页面View
         */
        fun initView()

        /**
         * 增加按钮监听
         */
        fun addClickListener()
        /**
         * 加载品牌数据完成，开始加载产品型号数据
         */
        fun refreshBrandView(brandInfos: MutableList<BrandInfo>)
        /**
         * 界面展示商城产品型号数据
         */
        fun refreshModelView(models: List<ModelInfo>, isClean: Boolean)

        /**
         * 加载数据失败
         */
        fun loadDataFail()
        /**
         * 弹出进度条对话框
         */
        fun showProgressDialog()
        /**
         * 隐藏进度条对话框
         */
        fun dismissProgressDialog()

        /**
         * 提示信息
         */
        fun showToast(toastStr: String)
        /**
         * 跳转智能直联选择类型页面
         */
        fun jumpNewDirectLinkChooseTypePage()
        /**
         * 跳转智能直联配网页面
         */
        fun jumpNewDirectLinkKeyPage()
        /**
         * 跳转绑定指导页面
         */
        fun jumpBindGuidancePage(isNeedLogicPoint: Boolean)
        /**
         * 跳转配置WiFi页面
         */
        fun jumpWifiConnectPage(isNeedLogicPoint: Boolean)
        /**
         * 跳转绑定进度页面
         */
        fun jumpBindProgressPage()
        /**
         * 跳转网关列表页面
         */
        fun jumpGatewayListPage()
        /**
         * 弹出升级对话框
         */
        fun showUpgradeDialog()

    }

    /**
     * showDialog in loadNextPageData has a default but comes before brandCode. A caller that
     * leaves it out must name the last argument, for example loadNextPageData(true, brandCode =
     * code), because loadNextPageData(true, code) would try to bind code to the Boolean.
     */
    interface Presenter : BasePresenter {
        /**
         * 异步查找品牌及品牌下所有产品
         */
        fun startSearchBrandModel(index: Int,brandCode: String?)

        /**
         * 跳转网关-设备配网流程终点
         */
        fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String)
        /**
         * 跳转网关-设置wifi流程终点
         */
        fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String)
        /**
         * 跳转网关-选择型号流程终点
         */
        fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String)
        /**
         * 查找最新型号列表
         */
        fun loadNextPageData(restartPage: Boolean, showDialog: Boolean = false,brandCode: String?)
        /**
         * 获取产品信息
         */
        fun getProInfo(proNo:String)
        /**
         * Analytics hooks with no return value. The brand, app type and model names may be null,
         * so implementations must accept missing values.
         */
        fun fireAnalyticsClickHelp()
        fun firebaseAnalyticsBrandClick(brandName : String?)
        fun firebaseAnalyticsPageAppear()
        fun firebaseAnalyticsBackClick()
        fun firebaseAnalyticsSearchClick()
        //雷达配网设备点击
        fun firebaseRadarDeviceItemClick(appTypeName : String?, model : String?)
    }
}
