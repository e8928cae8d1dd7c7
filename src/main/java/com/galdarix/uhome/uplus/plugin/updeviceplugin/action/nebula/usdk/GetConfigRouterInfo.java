/*
 * Answers the plugin action getConfigRouterInfoForDevice by asking the uSDK device manager for
 * router configuration info and returning its ssid, bssid and password as a JSON object. execute
 * wraps the callback-based uSDK call in an RxJava Observable, subscribes on the plugin's io
 * scheduler and delivers on the ui scheduler. A success callback becomes one result followed by
 * completion. A failure callback becomes an UpDeviceException that is routed to the inherited
 * throwableConsumer.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk;

import android.app.Activity;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.exception.UpDeviceException;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.ICallbackDelegate;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UpConfigRouterInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkErrorDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.UpDevicePluginAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONObject;

public class GetConfigRouterInfo extends UpDevicePluginAction {
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.GetConfigRouterInfo";
    public static final String ACTION = "getConfigRouterInfoForDevice";
    /**
     * Timeout value passed to getConfigRouterInfo on every request from this action.
     */
    public static final int TIME_OUT = 30;

    public GetConfigRouterInfo(final PluginPlatform pluginPlatform) {
        super(pluginPlatform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(final String depict, final JSONObject data, final Activity context) {
        super.execute(depict, data, context);
        Observable<UpDeviceResult<UpConfigRouterInfo>> observable =
                Observable.create(new ObservableOnSubscribe<UpDeviceResult<UpConfigRouterInfo>>() {
                    @Override
                    public void subscribe(final ObservableEmitter<UpDeviceResult<UpConfigRouterInfo>> emitter) throws Exception {
                        UpPluginDeviceManager.getInstance()
                                .getDeviceManager().getUsdkDeviceManager().getConfigRouterInfo(TIME_OUT, new ICallbackDelegate<UpConfigRouterInfo>() {
                            @Override
                            public void onSuccess(UpConfigRouterInfo upConfigRouterInfo) {
                                UpDeviceResult<UpConfigRouterInfo> pluginResult =
                                        new UpDeviceResult<UpConfigRouterInfo>(UpDeviceResult.ErrorCode.SUCCESS, upConfigRouterInfo);
                                emitter.onNext(pluginResult);
                                emitter.onComplete();
                            }

                            @Override
                            public void onFailure(UsdkErrorDelegate usdkErrorDelegate) {
                                // The uSDK error delegate is not read, so every failure reaches
                                // the caller with the same generic message and no error code.
                                UpDeviceException exception = new UpDeviceException(null, "操作失败");
                                emitter.onError(exception);
                            }
                        });
                    }
                });
        // The uSDK request runs on the io scheduler, while the JSON reply is built and sent on the
        // ui scheduler.
        observable.subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                .subscribe(result -> {
                            Log.logger().info("CallUsdkDeviceAction:{} execute handleResult, {}", getAction(), result);
                            // extraData is the UpConfigRouterInfo handed to onSuccess, and each of
                            // its three fields becomes one key of the reply object.
                            final UpConfigRouterInfo extraData = result.getExtraData();
                            JSONObject resultObj = new JSONObject();
                            resultObj.put("ssid", extraData.getSsid());
                            resultObj.put("bssid", extraData.getBssid());
                            resultObj.put("password", extraData.getPassword());
                            invokeSuccessResult(("null".equals(resultObj)) ? null : resultObj);
                        },
                        this::throwableConsumer);
    }
}
