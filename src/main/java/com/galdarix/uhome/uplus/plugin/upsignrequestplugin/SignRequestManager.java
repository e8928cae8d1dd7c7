package com.galdarix.uhome.uplus.plugin.upsignrequestplugin;

import android.content.Context;

import com.galdarix.uhome.upbase.callback.UpBaseCallback;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.omsappapi.DynamicSignRequest;

/**
 * The app id requests are signed for (from the provider the manager's init installs), the text
 * form of a digest, and requests the cloud signs with a dynamic key.
 */
public class SignRequestManager {

    /**
     * Where the signing data comes from.
     */
    public interface SignRequestProvider {
        String getAppId(Context context);
    }

    private volatile SignRequestProvider signRequestProvider;

    private SignRequestManager() {
    }

    private static final class Singleton {
        private static final SignRequestManager INSTANCE = new SignRequestManager();
    }

    public static SignRequestManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void setSignRequestProvider(SignRequestProvider provider) {
        this.signRequestProvider = provider;
    }

    /**
     * Null until a provider is installed.
     */
    public String getAppId(Context context) {
        SignRequestProvider provider = signRequestProvider;
        return provider == null ? null : provider.getAppId(context);
    }

    /**
     * Lower-case hex of the digest.
     */
    public String getSignResult(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public void dynamicSignRequest(DynamicSignRequest request, UpBaseCallback<String> callback) {
        UpCloud.getInstance().dynamicSignRequest(request, callback);
    }
}
