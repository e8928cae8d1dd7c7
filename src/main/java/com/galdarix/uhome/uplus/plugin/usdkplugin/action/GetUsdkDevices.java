/*
 * Replies to getUsdkDevices with the devices known to DeviceManager, converted to a JSON array by
 * JsonHelper.getUsdkDevices. The list is fetched and converted on an io thread, and the reply is
 * sent on the main thread. The reply is SUCCESS with the array, or EXCEPTION with an empty object
 * if anything in the chain fails. The request arguments are not read here.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.device.DeviceManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.JsonHelper;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUsdkDevices extends UpPluginAction {

    /**
     * ACTION is the value getAction returns; NAME repeats this class's fully qualified name.
     */
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetUsdkDevices";
    public static final String ACTION = "getUsdkDevices";

    public GetUsdkDevices(PluginPlatform mPlatform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UsdkPluginLog.logger().info("getUsdkDevices");
        Observable.create(new ObservableOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(ObservableEmitter<JSONArray> emitter) throws Exception {
                // Fetching and conversion both run on the io scheduler set by subscribeOn, which
                // keeps the device-list work off the main thread.
                ArrayList<uSDKDevice> deviceList = DeviceManager.getInstance().getDevices();
                UsdkPluginLog.logger().info("getUsdkDevices jsonArray is {}", deviceList);
                JSONArray array = JsonHelper.getUsdkDevices(deviceList);
                // Under RxJava 2, a null array here would be turned into a NullPointerException
                // and answered as EXCEPTION.
                emitter.onNext(array);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONArray>() {
                    @Override
                    public void accept(JSONArray jsonArray) throws Exception {
                        GetUsdkDevices.this.onResult(
                                ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), jsonArray)
                        );
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The stack trace is printed before replying, and the reply data is an
                        // empty JSON object rather than the error text.
                        throwable.printStackTrace();
                        GetUsdkDevices.this.onResult(
                                ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject())
                        );
                    }
                });
    }
}
