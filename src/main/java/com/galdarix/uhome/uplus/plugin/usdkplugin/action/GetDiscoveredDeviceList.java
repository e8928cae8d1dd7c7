/*
 * Answers the getDiscoveredDeviceList call with the discovered-device JSON array held by
 * UpUsdkPluginManager. execute reads that array on an RxJava io thread, then switches to the
 * Android main thread and passes it to onResult with the SUCCESS code and name. Any error in the
 * chain instead yields the EXCEPTION code with an empty JSON object. The request arguments are not
 * read here.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.UpUsdkPluginManager;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDiscoveredDeviceList extends UpPluginAction {

    /**
     * ACTION is the value getAction returns; NAME repeats this class's fully qualified name.
     */
    public static final String NAME = "com.galdarix.uhome.uplus.plugin.usdkplugin.action.GetDiscoveredDeviceList";
    public static final String ACTION = "getDiscoveredDeviceList";

    public GetDiscoveredDeviceList(PluginPlatform platform) {
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        Observable.create(new ObservableOnSubscribe<JSONArray>() {
            @Override
            public void subscribe(ObservableEmitter<JSONArray> emitter) throws Exception {
                // This runs on the io scheduler because of subscribeOn below, so the manager call
                // stays off the main thread. Under RxJava 2, a null array passed to onNext becomes
                // a NullPointerException, which reaches the error consumer and is answered with
                // EXCEPTION.
                JSONArray jsonArray = UpUsdkPluginManager.getInstance().getDiscoverDeviceInfos();
                UsdkPluginLog.logger().info("GetDiscoveredDeviceList jsonArray is {}", jsonArray);
                emitter.onNext(jsonArray);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONArray>() {
                    @Override
                    public void accept(JSONArray jsonArray) throws Exception {
                        GetDiscoveredDeviceList.this.onResult(
                                ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), jsonArray)
                        );
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        GetDiscoveredDeviceList.this.onResult(
                                ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(), PluginError.EXCEPTION.getName(), new JSONObject())
                        );
                    }
                });
    }
}
