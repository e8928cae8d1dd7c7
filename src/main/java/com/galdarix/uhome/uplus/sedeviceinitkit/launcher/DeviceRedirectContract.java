/*
 * Defines the contract between the redirect screen and its presenter, which starts from a device
 * id, bind flag and source Uri.
 */
package com.galdarix.uhome.uplus.sedeviceinitkit.launcher;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface DeviceRedirectContract {

    interface Presenter {
        /**
         * 跳转的默认URL
         */
        String DETAIL_URL_TEMPLATE = "mpaas://%s?devicemac=%s&deviceName=%s&model=%s&encodeModel=%s&typeid=%s&prodNo=%s&deviceType=%s&deviceNetType=%s";
        /**
         * 设备资源打标过滤识别
         */
        String IS_DEVICE_RESOURCE_PARAM = "&isDeviceResource=1";
        /**
         * 忽略模板参数的Key
         */
        Set<String> IGNORE_QUERY_KEYS = new HashSet<>(Arrays.asList("devicemac",
                "deviceName", "model", "encodeModel", "typeid", "prodNo", "deviceType", "deviceNetType"));

        /**
         * 根据设备信息打开设备页面
         *
         * @param deviceId    设备的deviceId
         * @param bindSuccess 绑定成功标志
         * @param sourceUri   来源页面的Uri
         */
        void start(String deviceId, boolean bindSuccess, final Uri sourceUri);

        void detachDevice();
    }

    interface View {
        void showLoadingView();

        void hideLoadingView();

        void showOpenFailed();

        void jumpToDetailView(final String url);
    }
}
