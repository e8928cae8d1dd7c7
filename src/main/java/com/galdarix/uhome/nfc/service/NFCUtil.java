/*
 * Checks NFC inputs and forwards them to HttpHelper, turning its listener callbacks into ICallback
 * results. Parameter problems are reported with ERROR_CODE_PARAMS before any request is built.
 * Server failures pass through with their own error code and message.
 */
package com.galdarix.uhome.nfc.service;

import android.text.TextUtils;

import com.galdarix.uhome.nfc.service.entity.NFCInfo;
import com.galdarix.uhome.nfc.service.entity.NFCInfoResp;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import nfc.NfcInfoParser;

public class NFCUtil {

    // 错误码，参数有误
    private static final int ERROR_CODE_PARAMS = -10001;

    /**
     * 解析nfc tag数据
     * @param ndefRecord ndefRecord
     * @param callback 获取到NFCInfo通过这个回调提供出去
     */
    public static void parseNFCTagData(String ndefRecord, ICallback<NFCInfo> callback) {
        if (TextUtils.isEmpty(ndefRecord)) {
            callback.onFailure(uSDKError.newError(ERROR_CODE_PARAMS, "ndefRecord is required!"));
            return;
        }

        NFCInfo nfcInfoParams = NfcInfoParser.parseNfcInfo(ndefRecord);
        // The serial number parsed from the tag is required; without it no request is sent.
        if (TextUtils.isEmpty(nfcInfoParams.getNFCSerialNumber())) {
            callback.onFailure(uSDKError.newError(ERROR_CODE_PARAMS, "NFCSerialNumber is required!"));
            return;
        }

        HttpHelper.getNfc(nfcInfoParams, nfcInfoResp -> {
            NFCInfo nfcInfo = NFCInfoResp.of(nfcInfoResp);
            // The custom value comes from the locally parsed tag and is copied into the result
            // converted from the server response.
            nfcInfo.setCustom(nfcInfoParams.getCustom());
            callback.onSuccess(nfcInfo);
        }, (errorCode, message) -> callback.onFailure(uSDKError.newError(errorCode, message)));
    }

    /**
     * 更新NFC设备信息（已弃用）
     * @param nfcInfo NFC信息
     * @param callback 提供回调结果
     *
     */
    @Deprecated
    public static void updateNFCDeviceInfo(NFCInfo nfcInfo, ICallback<Void> callback) {
        // The checks run in this order, and only the first failure is reported. For example, a
        // null deviceID together with an empty productCode yields "deviceID is required!".
        String error = null;
        if (nfcInfo == null) {
            error = "NFCInfo is required!";
        } else if (TextUtils.isEmpty(nfcInfo.getDeviceID())) {
            error = "deviceID is required!";
        } else if (TextUtils.isEmpty(nfcInfo.getNFCSerialNumber())) {
            error = "NFCSerialNumber is required!";
        } else if (TextUtils.isEmpty(nfcInfo.getProductCode())) {
            error = "productCode is required!";
        }

        if (error != null) {
            callback.onFailure(uSDKError.newError(ERROR_CODE_PARAMS, error));
            return;
        }

        // The Void completion listener maps straight onto callback.onSuccess.
        HttpHelper.updateNfcInfo(nfcInfo, callback::onSuccess, (errorCode, message) -> callback.onFailure(uSDKError.newError(errorCode, message)));
    }
}
