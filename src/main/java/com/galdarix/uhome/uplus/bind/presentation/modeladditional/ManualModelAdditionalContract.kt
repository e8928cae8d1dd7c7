/*
 * Declares the contract between the model supplement page and its presenter. The presenter loads
 * paged model lists and updates a device's model. The view renders pages, shows dialogs and result
 * toasts, and closes itself when told to.
 */
package com.galdarix.uhome.uplus.bind.presentation.modeladditional

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import com.galdarix.uhome.uplus.bind.protocol.model.ModelInfo

/**
 * 补充型号页面
 */
interface ManualModelAdditionalContract {

    interface View : BaseView<Presenter> {
        /**
         * 初始化列表页面及Title View
         */
        fun initView()

        /**
         * 增加列表项及Title点击监听
         */
        fun addClickListener()
        /**
         * 加载型号数据完成，刷新界面
         */
        fun refreshView(responseValue: MutableList<ModelInfo>, isClean: Boolean)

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
         * These result callbacks return nothing. The activity shows a localized toast for each
         * one, and finishActivities closes the page.
         */
        fun showGetModelFailureToast()

        fun finishActivities()

        fun showSuccessToast()

        fun showFailureToast()

    }

    /**
     * loadNextPageData defaults showDialog to false. The activity calls it with restartPage false
     * and an empty keys string.
     */
    interface Presenter : BasePresenter {

        /**
         * 查找型号列表下一页
         */
        fun loadNextPageData(restartPage: Boolean,keys: String?, showDialog:Boolean=false)

        /**
         * macId is nullable here, but the activity passes its non-null String read from the
         * intent.
         */
        fun updateDeviceModel(proNo: String, macId: String?,model :String)
    }

    /**
     * 列表项及Title点击事件交互接口
     */
    interface AdapterClickListener {

        /**
         * 品牌下型号列表项点击
         */
        fun onListItemClick(proNo: String, model: String)

    }
}
