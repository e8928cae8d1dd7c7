/*
 * Defines the contract between the scan screen and its presenter. The View exposes show and hide
 * calls for the camera preview, the aperture frame and the failure view. It also exposes calls for
 * the loading, error and unsupported-code dialogs, and for navigating away or returning a result.
 * The Presenter drives the camera scan through the preview SurfaceHolder, decodes a chosen image
 * by Uri, and toggles the torch. Scan outcomes reach the screen as View calls: showScanResult,
 * goBackWithResult, jumpQrLoginPage or jumpTargetPage.
 */
package com.galdarix.uhome.uplus.upscan.upzcode

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.SurfaceHolder
import com.galdarix.uhome.uplus.upscan.base.BasePresenter
import com.galdarix.uhome.uplus.upscan.base.BaseView

/**
 * Nests View and Presenter, so the pair is referred to as UpZcodeContract.View and
 * UpZcodeContract.Presenter.
 */
interface UpZcodeContract {

    /**
     * The preview, the failure view and the aperture each have a matching show and hide call.
     * Camera permission is handled in three separate steps: requesting it, showing the permission
     * dialog, and opening the app details page. goBackWithResult takes a Bundle, so any scanned
     * value must be packed into it before the call.
     */
    interface View : BaseView<Presenter> {

        /**
         * 打开扫描
         */
        fun showSurfaceView()

        /**
         * 关闭扫描
         */
        fun hideSurfaceView()

        /**
         * 显示扫描故障View
         */
        fun showNoPermissionsView()

        /**
         * 隐藏扫描故障View
         */
        fun hideNoPermissionsView()

        /**
         * 显示扫描取景线框
         */
        fun showApertureView()

        /**
         * 隐藏扫描取景线框
         */
        fun hideApertureView()

        /**
         * 展示扫描结果
         */
        fun showScanResult(scanResult: String)

        /**
         * 展示loading框
         */
        fun showLoadingDialog()

        /**
         * 隐藏loading框
         */
        fun hideLoadingDialog()

        /**
         * 展示网络异常框
         */
        fun showNetworkErrorDialog()

        /**
         * 展示云端接口识别失败框
         */
        fun showQRCodeRecognitionFailDialog()

        /**
         * 展示当前二维码不支持绑定挂起框
         */
        fun showQRCodeNotSupportBindDialog()

        /**
         * 展示未知类型二维码挂起框
         */
        fun showUnacquaintedDialog()

        /**
         * 关闭当前activity并回传扫描到的二维码结果
         */
        fun goBackWithResult(bundle: Bundle)


        /**
         * 显示Torch修改
         */
        fun showTorchView(isTorch: Boolean)

        /**
         * 展示选择相册页面
         */
        fun showPhotoPage()

        /**
         * 跳转二维码登录页面
         */
        fun jumpQrLoginPage(pageUrl: String)

        /**
         * 扫描到常规二维码，需要打开h5页面的，跳转地址
         */
        fun jumpTargetPage(url: String)

        /**
         * 跳转应用详情页
         */
        fun jumpApplyPermissionsPage()

        /**
         * 申请相机权限
         */
        fun applyCameraPermission()

        /**
         * 跳转权限弹框
         */
        fun jumpCameraPermissionDialog()

        /**
         * 跳转提示弹框
         */
        fun jumpTipsDialog()
    }

    /**
     * Scan lifecycle calls all take the preview SurfaceHolder, and initScanModel also takes two
     * aperture sizes. selectPhoto and toggleTorch take the screen that asks for the permission.
     */
    interface Presenter : BasePresenter {
        /**
         * 初始化管理器
         */
        fun initScanModel(holder: SurfaceHolder, apertureSide: Int, apertureAcme: Int)

        /**
         * 开始扫描
         */
        fun startScan(holder: SurfaceHolder)

        /**
         * 关闭扫描
         */
        fun stopScan(holder: SurfaceHolder)

        /**
         * 重启扫描
         */
        fun reStartScan(holder: SurfaceHolder)


        /**
         * 选择相册
         */
        fun selectPhoto(activity: Activity)

        /**
         * 扫描图片文件
         */
        fun scanNativeFile(uri: Uri)

        /**
         * 切换闪光灯
         */
        fun toggleTorch(activity: Activity)

        /**
         * 销毁识别扫描器
         */
        fun onDestory()

    }
}
