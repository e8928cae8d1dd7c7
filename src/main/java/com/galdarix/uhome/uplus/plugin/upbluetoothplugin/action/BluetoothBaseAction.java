/*
 * Common base for the Bluetooth plugin actions. Building any subclass initialises the plugin. The
 * helpers here turn outcomes into one JSON result shape: code 000000 for success, 000001 for bad
 * parameters and 999999 for unclassified errors.
 */
package com.galdarix.uhome.uplus.plugin.upbluetoothplugin.action;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upbase.exception.UpException;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.UpBluetoothPluginManager;
import com.galdarix.uhome.uplus.plugin.upbluetoothplugin.log.Log;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public abstract class BluetoothBaseAction<Arguments, ContainerContext> extends UpPluginAction {

    public static final String PERMISSION_CONNECT = "android.permission.BLUETOOTH_CONNECT";
    public static final String PERMISSION_SCAN = "android.permission.BLUETOOTH_SCAN";

    public BluetoothBaseAction(PluginPlatform pluginPlatform) {
        // Runs on every construction, but the hasInit guard in UpBluetoothPluginManager makes
        // every call after the first return immediately.
        UpBluetoothPluginManager.getInstance().init(AppContext.getContext());
        setPluginPlatform(pluginPlatform);
    }

    @Override
    protected <ExtraData> JSONObject createSuccessResult(ExtraData data) {
        return ResultUtil.createJsonResult("000000", "执行成功", data);
    }

    @Override
    protected JSONObject createFailureResult(String code, String message) {
        return ResultUtil.createJsonResult(code, message, null);
    }

    protected <ExtraData> JSONObject createFailureResult(String code, String message, ExtraData data) {
        return ResultUtil.createJsonResult(code, message, data);
    }

    /**
     * The message embeds the argument JSON text: {"peripheralUUID":"x"} becomes
     * 参数无效({"peripheralUUID":"x"}), and null arguments give 参数无效().
     */
    protected void invokeParameterFailureResult(JSONObject arguments) {
        onResult(createFailureResult(
                "000001",
                String.format("参数无效(%s)", null == arguments ? "" : arguments.toString())
        ));
    }

    /**
     * Returns an RxJava error handler that logs the throwable and reports it as the action's
     * result. An UpException supplies its own extra code and extra info as code and message;
     * anything else becomes 999999.
     */
    protected <ExtraData> Consumer<Throwable> throwableConsumer() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.logger().warn("throwableConsumer: " + throwable.getMessage(), throwable);
                JSONObject result;
                if (throwable instanceof UpException) {
                    UpException upException = (UpException) throwable;
                    String extraCode = upException.getExtraCode();
                    String extraInfo = upException.getExtraInfo();
                    result = createFailureResult(extraCode, extraInfo);
                } else {
                    result = createFailureResult("999999", "未知错误");
                }
                onResult(result);
            }
        };
    }
}
