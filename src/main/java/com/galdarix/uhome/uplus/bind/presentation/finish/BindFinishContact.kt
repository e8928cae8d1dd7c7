/*
 * Defines the contract between the bind finish screen and its presenter. The view only renders,
 * shows dialogs and navigates, while the presenter holds the decisions and calls back into the
 * view. jumpDeviceDetailPage returns an Observable so the presenter can react to the navigation
 * result.
 */
package com.galdarix.uhome.uplus.bind.presentation.finish

import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView
import io.reactivex.Observable

interface BindFinishContact {
    interface View : BaseView<Presenter> {
        fun showProgressDialog()
        fun dismissProgressDialog()
        fun dismissChangeNameAlertDialog()
        fun showModelVerificationView()
        //设备名字显示
        fun showDeviceName(deviceName: String?)
        //设备型号显示
        fun showModel(model: String)
        //弹出改名输入框
        fun showChangeNameAlertDialog(name: String)
        fun showToast(hint: String)
        //跳转到添加型号界面
        fun jumpModelPage(typeId: String?, deviceId: String?, referPageId: String)
        //查看设备详情页面跳转
        fun jumpDeviceDetailPage(map: HashMap<String,String>): Observable<Boolean>
        fun finishPage()
    }

    interface Presenter : BasePresenter {
        fun analyticsPageAppear(referPageid: String?)
        fun analyticsPageDisappear()
        fun analyticsClickView(pageStartTime:Long)
        fun showModelFromProduct()
        fun setName(deviceName: String?)
        fun updateName()
        fun updateModel()
        /**
         * Receives the rename field's raw text when OK is tapped; an empty string is possible
         * after the clear icon.
         */
        fun checkDeviceName(deviceName: String?)
        fun lookDeviceDetail()
    }
}
