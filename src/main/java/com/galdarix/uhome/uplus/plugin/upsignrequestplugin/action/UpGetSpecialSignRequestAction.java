/*
 * Computes a SHA-256 digest of caller-supplied text for the bridge action
 * getSpecialSignForSignRequest. execute needs a non-empty encType and encData, and accepts only an
 * encType that UpSignType.fromText maps to SHA256; any other input gets an argument failure.
 * SignRequestManager.getSignResult turns the digest bytes into the returned value.
 */
package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.action;

import android.app.Activity;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.NebulaHelper;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.SignRequestManager;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.log.Log;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.model.UpSignType;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

public class UpGetSpecialSignRequestAction extends UpSignRequestPluginAction {

    private static final String TAG = UpGetSpecialSignRequestAction.class.getSimpleName();

    public static final String ACTION = "getSpecialSignForSignRequest";

    public UpGetSpecialSignRequestAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject params, Activity context) {
        super.execute(action, params, context);
        String encType = NebulaHelper.optString(params, "encType");
        String encData = NebulaHelper.optString(params, "encData");

        // Short-circuiting means getSignType is consulted only when both fields are non-empty.
        if (TextUtils.isEmpty(encType) || TextUtils.isEmpty(encData)
                || (UpSignType.SHA256 != getSignType(encType))) {
            invokeArgumentFailResult(params.toString());
        } else {
            sha256(encData);
        }
    }

    public static UpSignType getSignType(String text) {
        return UpSignType.fromText(text);
    }

    /**
     * encData SHA256 摘要加密
     */
    public void sha256(String encData) {
        try {
            // JCA algorithm names are matched case-insensitively, so the lower-case name resolves
            // to the standard SHA-256 digest.
            MessageDigest messageDigest = MessageDigest.getInstance("sha-256");
            // The text is encoded as UTF-8 first, so the same encData always yields the same
            // 32-byte digest.
            byte[] encryptedBytes = messageDigest.digest(encData.getBytes(StandardCharsets.UTF_8));
            invokeSuccessResult("SHA256加密成功", SignRequestManager.getInstance().getSignResult(encryptedBytes));
        } catch (Exception e) {
            Log.logger().error(e.getMessage(), e);
            invokeFailResult("SHA256加密失败", e.getMessage());
        }
    }
}
