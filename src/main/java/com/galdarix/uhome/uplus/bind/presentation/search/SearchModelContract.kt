/*
 * Defines the MVP contract for the model search screen. View draws result pages and load failures,
 * navigates to gateway, binding and Wi-Fi pages, and shows dialogs and toasts. Presenter runs
 * global or brand search, paging and product lookups, and reports analytics and logic points.
 * AdapterClickListener carries row taps from SearchModelAdapter to the screen. The three
 * interfaces are nested in an otherwise empty class only to group them.
 */
package com.galdarix.uhome.uplus.bind.presentation.search

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo

class SearchModelContract {
    /**
     * BaseView<Presenter> ties the view to this contract's presenter type.
     */
    interface View : BaseView<Presenter> {
        fun initView()
        fun addClicklistener()
        /**
         * 刷新View
         */
        fun refreshModelView(result: List<ModelInfo>?, isClean: Boolean)

        fun loadDataFail(retCode: String, isFirstPage: Boolean)

        fun jumpGatewayListPage()

        fun jumpBindProgressPage()

        fun jumpBindGuidancePage(isNeedLogicPoint: Boolean)

        fun jumpWifiConnectPage(isNeedLogicPoint: Boolean)

        fun showProgressDialog()

        fun dismissProgressDialog()

        fun showTipsToast(isSuccess: Boolean)

        fun showToast(toastStr: String)

        fun finishActivities()

        fun showUpgradeDialog()
    }

    interface Presenter : BasePresenter {

        //查询数据处理
        fun startSearchGlobal(index: Int, count: Int, keys: String, typeId: String)

        //查询数据处理
        fun startSearchForBrand(index: Int, count: Int, categoryGrouping: String, apptypeName: String, brand: String, keys: String)

        /**
         * 加载下一页数据
         */
        fun loadNextPageData(restartPage: Boolean, brand: String, keys: String, showDialog: Boolean = false)

        /**
         * 查询机型信息
         */
        fun getProInfo(proNo: String)


        fun updateDeviceModel(proNo: String, macId: String, model: String)

        fun analyticsPageAppear(referPageid: String, devType: String)

        fun analyticsPageDisappear()

        fun fireAnalyticsClickModel(model: String, appTypeName: String)

        fun fireAnalyticsSearch(status: String, contentText: String)
        fun fireAnalyticsClose()

        /**
         * Unlike the two methods below, this one takes non-null referer and goto strings.
         */
        fun logicPointDeviceConfigEnd(refererUrl: String, gotoUrl: String)

        /**
         * Both URLs may be null here.
         */
        fun logicPointSetWifiEnd(refererUrl: String?, gotoUrl: String?)

        fun logicPointSelectModelEnd(refererUrl: String?, gotoUrl: String?)
    }

    interface AdapterClickListener {
        /**
         * Arguments arrive with nulls already replaced by empty strings by SearchModelAdapter.
         */
        fun onItemClick(proNo: String, model: String, appTypeName: String)
    }
}
