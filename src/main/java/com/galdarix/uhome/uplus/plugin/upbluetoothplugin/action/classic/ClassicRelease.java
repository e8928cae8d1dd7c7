package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action.classic;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.manager.BluetoothClassicManager;

import org.json.JSONObject;

/**
 * Releases the classic side: stops the discovery, closes the sockets. It
 * takes no arguments and does not check the adapter, as cleanAction.
 */
public class ClassicRelease extends BluetoothClassicBaseAction {
    public static final String ACTION = "classicRelease";

    public ClassicRelease(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String pluginUnid, JSONObject jsonObject, Activity activity) {
        super.execute(pluginUnid, jsonObject, activity);
        BluetoothClassicManager.getInstance().release();
        onResult(createSuccessResult(null));
    }
}
