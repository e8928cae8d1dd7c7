/*
 * Runs the "alexaAuthForPlugin" plugin action, which starts linking the app with Alexa. execute
 * marks AuthUtil.isCalled and then calls startAuthorizeAlexa. That method asks AuthUtil whether
 * the Alexa app can be used and picks the app-to-app URL or the app-to-web URL to match. It also
 * stores a fresh state value, and hands the chosen URL to the auth provider as a view intent.
 */
package com.galdarix.uhome.uplus.plugin.upalexaplugin.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.UpAlexaPluginManager;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.log.UpAlexaPluginLog;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.provider.AuthProvider;
import com.galdarix.uhome.uplus.plugin.upalexaplugin.util.AuthUtil;

import org.json.JSONObject;

import java.util.UUID;

public class UpAlexaLoginAction extends UpAlexaPluginAction {

    public static final String ACTION_NAME = "alexaAuthForPlugin";

    @Override
    public String getAction() {
        return ACTION_NAME;
    }

    public UpAlexaLoginAction(PluginPlatform pluginPlatform){
        super(pluginPlatform);
    }

    @Override
    public void execute(String eventId, JSONObject params, Activity context) {
        super.execute(eventId, params, context);
        UpAlexaPluginLog.logger().debug("UpAlexaLoginAction execute arguments is {}", params);
        AuthUtil.isCalled = true;
        startAuthorizeAlexa(context);
    }

    public void startAuthorizeAlexa(Activity context){
        // The provider is read on each call, so a provider set through the manager takes effect on
        // the next run. It is null if init was never called and no provider was set.
        AuthProvider authProvider = UpAlexaPluginManager.getInstance().getAuthProvider();
        boolean isSupportAlexaApp = AuthUtil.isSupportAlexaApp(context, authProvider);
        // Each run stores a new value, the fixed prefix followed by a random UUID, in the static
        // AuthUtil.alexaState, replacing the one from any earlier run.
        AuthUtil.alexaState = AuthUtil.ALEXA_STATE + UUID.randomUUID();
        UpAlexaPluginLog.logger().info("UpAlexaLoginAction startAuthorizeAlexa isSupportAlexaApp "+isSupportAlexaApp);
        authProvider.openAlexaUrl(context,
                isSupportAlexaApp?getAppToAppIntent(AuthUtil.getAppToAppUrl())
                        :getAppToAppIntent(AuthUtil.getAppToWebUrl()));
    }
    /**
     * Both branches use this method. Despite its name, it wraps any URL in an ACTION_VIEW intent.
     */
    public Intent getAppToAppIntent(String url){
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

}
