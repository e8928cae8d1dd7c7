package com.galdarix.uhome.uplus.bind.presentation.model

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo

/**
 * Only a namespace that pairs the search page's View and Presenter; it has no members of its own.
 */
class SearchModelContract {
    /**
     * refreshModelView's isClean and loadDataFail's isFirstPage both mark the first page. The
     * isNeedLogicPoint flags decide whether the target page records a logic point when it opens.
     */
    interface View : BaseView<Presenter> {
        /**
         * 初始化View
         */
        fun initView()

        /**
         * 监听点击事件
         */
        fun addClickListener()

        /**
         * 刷新产品型号页面
         * @param result 查询到的型号信息列表
         * @param isClean 是否为第一页，true为第一页，false为非第一页
         */
        fun refreshModelView(result: List<ModelInfo>, isClean: Boolean)

        /**
         * 分页加载查询数据，加载失败
         * @param retCode 响应状态码
         */
        fun loadDataFail(retCode: String?, isFirstPage: Boolean)

        /**
         * 显示进度框
         */
        fun showProgressDialog()

        /**
         * 显示toast文案
         * @param toastStr 文案内容
         */
        fun showToast(toastStr: String)

        /**
         * 隐藏进度框
         */
        fun dismissProgressDialog()

        /**
         * 跳转新直连key输入页面
         */
        fun jumpNewDirectLinkKeyPage()

        /**
         * 跳转WiFi密码输入页面
         * @param isNeedLogicPoint 是否需要在打开页面打点；true则打点，false则不打点
         */
        fun jumpWifiConnectPage(isNeedLogicPoint: Boolean)

        /**
         * 跳转指引播放页面
         * @param isNeedLogicPoint 是否需要在打开页面打点；true则打点，false则不打点
         */
        fun jumpBindGuidancePage(isNeedLogicPoint: Boolean)

        /**
         * 跳转网关设备列表页
         */
        fun jumpGatewayListPage()

        /**
         * 配网成功弹窗
         * @param isSuccess 是否配网成功
         */
        fun showTipsToast(isSuccess: Boolean)

        /**
         * 跳转设备绑定进度页
         */
        fun jumpBindProgressPage()

        /**
         * 跳转新直连设备子类型选择页
         */
        fun jumpNewDirectLinkChooseTypePage()

        /**
         * 提示升级弹窗
         */
        fun showUpgradeDialog()

        /**
         * finish掉各个页面
         */
        fun finishActivities()

    }

    /**
     * showDialog defaults to false, so callers that omit it load without a progress dialog.
     * Overrides inherit this default and cannot declare another. The logicPoint methods take the
     * referring and destination URLs of a step.
     */
    interface Presenter : BasePresenter {
        /**
         * 分页加载查询数据
         * @param restartPage 是否为第一页，true为第一页，反之false
         * @param brand 当前参数的品牌
         * @param keys 查询参数
         */
        fun loadNextPageData(restartPage: Boolean, brand: String?, keys: String?,showDialog: Boolean = false)

        /**
         * 局域网搜索大类下搜索产品
         * @param index 智能配网搜索起始页
         * @param count 智能配网搜索每页查询结果数
         * @param categoryGrouping 大类商品
         * @param appTypeCode 品类编码
         * @param brand 品牌
         * @param keys 查询参数
         */
        fun startSearchForBrand(index: Int, count: Int, categoryGrouping: String?, appTypeCode: String?, brand: String?,
                                keys: String?)

        /**
         * 局域网全局搜索产品
         * @param index 智能配网搜索起始页
         * @param count 智能配网搜索每页查询结果数
         * @param keys 查询参数
         * @param typeId 类型ID
         */
        fun startSearchGlobal(index: Int, count: Int, keys: String?, typeId: String?)


        /**
         * 请求省电、兼容模式
         * @param proNo 产品编号
         */
        fun getProInfo(proNo: String)

        /**
         * 绑定产品信息/更新设备绑定拓展信息（支持/兼容模式）
         * @param proNo 产品编号
         * @param macId 设备mac
         * @param model 型号
         */
        fun updateDeviceModel(proNo: String, macId: String?, model: String)

        /**
         * 绑定页面打开时打点
         * @param referPageid 上个页面id
         * @param devType 设备类型
         */
        fun analyticsPageAppear(referPageid: String?, devType: String?)

        /**
         * 绑定页closel打点
         */
        fun fireAnalyticsClose()

        /**
         * 绑定相关icon打点
         */
        fun fireAnalyticsClickHelp(appTypeName: String?)

        /**
         *页面关闭时打点
         */
        fun analyticsPageDisappear()

        /**
         * 搜索产品型号打点
         * @param status   搜索结果状态
         * @param contentText     用户搜索型号的文案
         */
        fun fireAnalyticsSearch(status: String, contentText: String)

        /**
         * 选择具体型号打点
         * @param model 产品型号
         * @param appTypeName   品类名
         */
        fun fireAnalyticsClickModel(model: String?, appTypeName: String?)

        //逻辑节点埋点-选择型号预留
        fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String)

        //逻辑节点埋点-配置设备预留
        fun logicPointDeviceConfigEnd(refererUrl: String?, gotoUrl: String)
        //逻辑节点埋点-设置wifi预留
        fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String)
    }
}
