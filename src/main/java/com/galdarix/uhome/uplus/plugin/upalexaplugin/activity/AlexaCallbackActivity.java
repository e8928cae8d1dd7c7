/*
 * Receives Alexa's redirect back into the app and passes the launching intent, together with this
 * activity, to the callback provider held by UpAlexaPluginManager. The intent is handled once per
 * activity instance. That happens in the first onResume, not in onCreate.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.galdarix.uhome.uplus.plugin.upalexaplugin.UpAlexaPluginManager;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.provider.CallbackProvider;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 从{@link UpAlexaPluginManager}获取{@link CallbackProvider},
 * 通过{@link CallbackProvider}处理Alexa回调，只处理一次；
 */
public class AlexaCallbackActivity extends Activity {

    private final static String TAG = "AlexaCallbackActivity";

    private CallbackProvider callbackProvider;

    /**
     * onResume runs on every return to the foreground, so this flag makes only the first call
     * handle the callback.
     */
    private AtomicBoolean isIntentDeal = new AtomicBoolean(false);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The provider is read once at creation, so a provider set later in the manager does not
        // affect this instance.
        this.callbackProvider = UpAlexaPluginManager.getInstance().getCallbackProvider();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isIntentDeal.compareAndSet(false, true)) {
            Log.d(TAG, "handleAlexaCallback begin");
            callbackProvider.handleAlexaCallback(getIntent(), this);
        } else {
            Log.d(TAG, "already deal");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

}
