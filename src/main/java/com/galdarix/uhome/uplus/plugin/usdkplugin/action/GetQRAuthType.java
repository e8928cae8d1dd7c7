/*
 * Resolves a scanned QR code through the uSDK Binding singleton and replies with the kind of
 * authorization it asks for. execute requires a non-null args object with a string code and an
 * optional integer timeout. It then opens a trace node and starts getQRAuthType, and the callback
 * calls onResult directly with no thread switch. Success with data and failure both report to that
 * trace. A successful reply carries the process, code type, product code, type ID, device ID and
 * status; SDK failures return the SDK's code and description, and setup exceptions return
 * EXCEPTION.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.TraceTool;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;
import com.galdarix.uhome.usdk.bind.QRCodeAuthInfo;
import com.galdarix.uhome.usdk.bind.entity.QRAuthCodeInfo;

import org.json.JSONObject;

public class GetQRAuthType extends UpPluginAction {
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetQRAuthType";
    public static final String ACTION = "getQRAuthType";

    /**
     * These QR code type values are compared in getAuthType to build the label recorded on the
     * trace.
     */
    public static final String QRCODE_LOGIN = "QRCODE_LOGIN";
    public static final String QRCODE_LOGIN_BIND = "QRCODE_LOGIN_BIND";
    public static final String QRCODE_BIND = "QRCODE_BIND";

    public GetQRAuthType(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UsdkPluginLog.logger().info("getQRAuthType arguments {}", args);
        // A null args object is answered with PARAM_ERROR before anything else is read.
        if (args == null) {
            onResult(ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject()));
            return;
        }

        try {
            // getString throws when code is missing, which lands in the catch below and replies
            // EXCEPTION with the exception text.
            String qrCode = args.getString("code");
            QRCodeAuthInfo authInfo = ((QRCodeAuthInfo.Builder) new QRCodeAuthInfo.Builder().code(qrCode).timeout(getTimeOut(args))).build();

            // The node is created before the request so that both callbacks can capture it and
            // report the outcome on it.
            TraceNode node = TraceTool.requestQROauthLoginTrace("QrOauth");

            Binding.getSingleInstance().getQRAuthType(authInfo, new ICallback<QRAuthCodeInfo>() {
                @Override
                public void onSuccess(QRAuthCodeInfo qrAuthCodeInfo) {
                    if (qrAuthCodeInfo != null) {
                        // The label from getAuthType is recorded on the trace together with the
                        // product code.
                        String errorSubBizCode = getAuthType(qrAuthCodeInfo);
                        TraceTool.responseQROauthLoginTrace(node, errorSubBizCode, "00000",
                                qrAuthCodeInfo.getDeviceProductCode());
                        UsdkPluginLog.logger().debug("BindingDevice GetQrOauthType onSuccess $qrAuthCodeInfo");

                        JSONObject result = new JSONObject();
                        try {
                            result.put("qrAuthProcess", qrAuthCodeInfo.getQRAuthProcess());
                            result.put("qrCodeType", qrAuthCodeInfo.getQRCodeType());
                            result.put("productCode", qrAuthCodeInfo.getDeviceProductCode());
                            result.put("typeId", qrAuthCodeInfo.getDeviceTypeId());
                            result.put("deviceId", qrAuthCodeInfo.getDeviceId());
                            result.put("status", qrAuthCodeInfo.getStatus());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        onResult(
                                ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), result)
                        );
                    } else {
                        // A null info object is answered as PARAM_ERROR and is not reported to the
                        // trace.
                        onResult(
                                ResultUtil.createJsonResult(PluginError.PARAM_ERROR.getErrorCode(), PluginError.PARAM_ERROR.getName(), new JSONObject())
                        );
                    }
                }

                @Override
                public void onFailure(uSDKError e) {
                    UsdkPluginLog.logger().debug("BindingDevice GetQrOauthType onFailure {}", e);

                    String errCode = PluginError.USDK_ERROR.getErrorCode();
                    String errInfo = PluginError.USDK_ERROR.getName();
                    if (e != null) {
                        errCode = String.valueOf(e.getCode());
                        errInfo = e.getDescription();
                    }
                    // Failures report an empty auth type and empty product code on the trace,
                    // along with the SDK code or the USDK_ERROR code.
                    TraceTool.responseQROauthLoginTrace(node, "", errCode, "");
                    onResult(ResultUtil.createJsonResult(errCode, errInfo, new JSONObject()));
                }
            });
        } catch (Exception e) {
            onResult(
                    ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), e.toString())
            );
            e.printStackTrace();
        }
    }

    /**
     * Returns the integer timeout from the arguments. It falls back to 15 when the object is null
     * or when timeout is missing or can't be read as an int. For example, {"timeout":30} gives 30
     * and {} gives 15.
     */
    private int getTimeOut(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                return jsonObject.getInt("timeout");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 15;
    }

    /**
     * Maps the QR info to a trace label, considering only process 1. Under process 1, QRCODE_LOGIN
     * gives "login", and QRCODE_LOGIN_BIND or QRCODE_BIND give "login&bind". Any other process
     * value or code type gives an empty string.
     */
    private String getAuthType(QRAuthCodeInfo info) {
        if (info.getQRAuthProcess() == 1) {
            if (QRCODE_LOGIN.equals(info.getQRCodeType())) {
                return "login";
            } else if (QRCODE_LOGIN_BIND.equals(info.getQRCodeType()) || QRCODE_BIND.equals(info.getQRCodeType())) {
                return "login&bind";
            }
        }
        return "";
    }
}
