/*
 * Defines the view–presenter pair for the QR-code scan-binding screen. The presenter drives
 * binding and tells the view when to show the QR bitmap, the loading state, success, the fail page
 * or guide text and images. The view reports whether it is in the foreground and on the QR page,
 * so the presenter can choose how to react.
 */
package com.galdarix.uhome.uplus.bind.presentation.qrcode

import android.graphics.Bitmap
import com.galdarix.uhome.seasia.google.base.BasePresenter
import com.galdarix.uhome.seasia.google.base.BaseView

interface DevScanContract {

    interface View : BaseView<Presenter> {

        fun showQrCode(bitmap: Bitmap)

        fun showLoading()

        fun hideLoading()

        fun showBindSuccess()

        fun showBindFragmentPage(): kotlin.Unit

        fun jumpFailPage(params: Map<String, String?>)

        //展示svga图片
        fun showSvgaImage(image: String)

        //展示配置文件中url自带的图片
        fun showConfigImage(imageUrl: String)

        //展示默认图片
        fun showDefaultImage()

        //展示操作步骤的文案
        fun showOperationText(operationText: String)

        //展示默认样式
        fun showDefaultStyle()

        fun setBtnDisable()

        /**
         * When this is false, the presenter keeps a success result and shows it later through
         * handleSuccessStatus.
         */
        fun isForeground(): Boolean

        /**
         * Failure handling branches on this: retry, delayed fail page or regenerate button versus
         * an immediate fail page.
         */
        fun isQrCodePage(): Boolean

        fun showRegenerateQrCodeBtn()    //重新生成

    }

    interface Presenter : BasePresenter {

        fun analyticsClickRetry()

        //进入页面
        fun analyticsPageAppear(referPageid: String?)

        //离开页面
        fun analyticsPageDisappear()

        //点击导航栏‘<’
        fun analyticsClickNavbarPop()

        fun analyticsClickOk()

        //点击帮助文件
        fun analyticsClickHelp()

        //判断绑定设备是不是可视门铃
        fun isDoorBellBindType(): Boolean

        //设置操作步骤的文案和图片
        fun setOperationTextAndImage()

        //获取设备图片地址
        fun getImageUrl(): String?

        fun handleSuccessStatus()

        fun clearPassword()
    }
}
