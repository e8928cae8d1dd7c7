/*
 * Contract between the device redirect screen and its presenter. The presenter takes the device
 * id, bind flag and source URI, and calls the view back to show loading, report failure or jump to
 * a URL.
 */
package com.galdarix.uhome.uplus.seasia.main.presentation.device;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface DeviceRedirectContract {

    interface Presenter {

        String DETAIL_URL_TEMPLATE = "mpaas://%s?devicemac=%s&deviceName=%s&model=%s&encodeModel=%s&typeid=%s&prodNo=%s&deviceType=%s&deviceNetType=%s";
        String IS_DEVICE_RESOURCE_PARAM = "&isDeviceResource=1";
        Set<String> IGNORE_QUERY_KEYS = new HashSet<>(Arrays.asList(
                "devicemac",
                "deviceName",
                "model",
                "encodeModel",
                "typeid",
                "prodNo",
                "deviceType",
                "deviceNetType"));

        void start(String deviceId, boolean afterBinding, Uri sourceUri);

        void detachDevice();
    }

    interface View {

        void setPresenter(Presenter presenter);

        void showLoadingView();

        void hideLoadingView();

        void showOpenFailed();

        void jumpToDetailView(String url);
    }
}
