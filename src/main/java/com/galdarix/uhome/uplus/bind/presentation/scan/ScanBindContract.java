package com.galdarix.uhome.uplus.bind.presentation.scan;

import android.view.SurfaceHolder;

import com.galdarix.uhome.seasia.google.base.BasePresenter;
import com.galdarix.uhome.seasia.google.base.BaseView;

/**
 * Pairs the scan screen with its presenter. Both interfaces are package-private, so only this
 * package implements them.
 */
public class ScanBindContract {

    interface View extends BaseView<Presenter> {
        /**
         * 二维码无效
         */
        void showInvalidDialog();

        /**
         * 跳转至设备配网页面
         */
        void jumpConfigPage();

        /**
         * 跳转扫码登录页
         *
         * @param loginToken 登录凭证
         */
        void jumpQrLoginPage(String loginToken);
    }

    interface Presenter extends BasePresenter {
        /**
         * 初始化扫码
         *
         * @param surfaceHolder       SurfaceHolder
         * @param frameDeviceWidth    扫描区域宽
         * @param frameDeviceDistance 扫描区域高
         */
        void initScanModel(SurfaceHolder surfaceHolder, int frameDeviceWidth, int frameDeviceDistance);

        /**
         * 开始扫码
         *
         * @param surfaceHolder SurfaceHolder
         */
        void startScan(SurfaceHolder surfaceHolder);

        /**
         * 停止扫码
         *
         * @param surfaceHolder SurfaceHolder
         */
        void stopScan(SurfaceHolder surfaceHolder);
    }
}
