/*
 * Runs the BLE 7D operation on a device and returns its data under the "7dData" key. execute reads
 * deviceId, then builds an RxJava Observable whose subscribe body looks up the device on an io
 * thread and starts executeOperationFor7DWithBLE. Each outcome (success, uSDK failure or unknown
 * device) is emitted as a fully built JSON result followed by completion. The main-thread
 * subscriber therefore only forwards it to onResult. Exceptions inside the chain, and those thrown
 * while setting it up, become an EXCEPTION result with an empty object.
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
import com.galdarix.uhome.usdk.api.interfaces.IOperationCallback;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.base.api.uSDKError;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class ExecuteOperationFor7DWithBle extends UpPluginAction {

	public static final String ACTION = "executeOperationFor7DWithBle";
	public static final String NAME = ExecuteOperationFor7DWithBle.class.getName();

	public ExecuteOperationFor7DWithBle(PluginPlatform pluginPlatform) {
	}

	@Override
	public String getAction() {
		return ACTION;
	}

	@Override
	public void execute(String action, JSONObject arguments, Activity activity) {
		super.execute(action, arguments, activity);
		try {
			String deviceId = JsonHelper.optString(arguments,"deviceId");
			Observable.create(new ObservableOnSubscribe<JSONObject>() {
				@Override
				public void subscribe(final ObservableEmitter<JSONObject> emitter) throws Exception {
					// The device lookup happens at subscription time on the io thread, not when
					// execute is first called.
					uSDKDevice usdkDevice = DeviceManager.getInstance().getUsdkDevice(deviceId);
					if (usdkDevice != null) {
						usdkDevice.executeOperationFor7DWithBLE(new IOperationCallback() {
							@Override
							public void success(String data) {
								JSONObject jsonObject = new JSONObject();
								try {
									// If data is null, org.json's put leaves the key out, so the
									// result then carries an empty object.
									jsonObject.put("7dData",data);
								} catch (Exception e) {
									e.printStackTrace();
								}
								UsdkPluginLog.logger().info("ExecuteOperationFor7DWithBle data {}",jsonObject);

								emitter.onNext(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), jsonObject));

								emitter.onComplete();
							}

							@Override
							public void failure(uSDKError uSDKError) {
								UsdkPluginLog.logger().info("ExecuteOperationFor7DWithBle uSDKError {}",uSDKError);
								String errorCode = PluginError.USDK_ERROR.getErrorCode();
								String errorInfo = PluginError.USDK_ERROR.getName();

								// Without an error object the generic USDK_ERROR code and name are
								// kept; with one, its numeric code is stringified, so 3 becomes
								// "3", and its description becomes the message.
								if (uSDKError != null){
									errorCode = String.valueOf(uSDKError.getCode());
									errorInfo = uSDKError.getDescription();
								}
								emitter.onNext(ResultUtil.createJsonResult(errorCode, errorInfo, new JSONObject()));

								emitter.onComplete();
							}
						});
					} else {
						UsdkPluginLog.logger().info("ExecuteOperationFor7DWithBle no usdkDevice {}",deviceId);
						// A missing device is reported with the generic USDK_ERROR code, and the
						// chain completes without calling uSDK.
						emitter.onNext(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(),
								PluginError.USDK_ERROR.getName(), new JSONObject()));

						emitter.onComplete();
					}


				}
			}).subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
				@Override
				public void accept(JSONObject jsonObject) throws Exception {
					// The item is already a complete result, so it is forwarded unchanged.
					ExecuteOperationFor7DWithBle.this.onResult(jsonObject);
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {

					// The throwable's details are dropped here, and only the generic EXCEPTION
					// code and name reach the caller.
					ExecuteOperationFor7DWithBle.this.onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
							PluginError.EXCEPTION.getName(), new JSONObject()));
				}
			});

		} catch (Exception e) {
			// This covers failures while reading arguments or building the chain, before any
			// asynchronous work starts.
			e.printStackTrace();
			onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
                    PluginError.EXCEPTION.getName(), new JSONObject()));
		}

	}


}
