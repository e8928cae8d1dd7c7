/*
 * Cancels a batch device-binding configuration through the uSDK binding singleton and reports the
 * outcome to the caller. execute builds an RxJava Observable whose subscribe body starts the
 * cancel on an io scheduler thread. The uSDK success or failure callback wraps the outcome in a
 * BindResultData, emits it once and completes. The subscriber runs on the Android main thread and
 * turns that object into a JSON result for onResult. No arguments are read, so the arguments
 * object is only handed to the superclass.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;
import com.galdarix.uhome.uplus.plugin.usdkplugin.model.bind.BindResultData;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.PluginError;
import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.bind.Binding;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class CancelBatchConfigBindDevices extends UpPluginAction {


	/**
	 * Action string returned by getAction for this handler.
	 */
	public static String ACTION = "cancelBatchConfigBindDevices";
	public static String NAME = CancelBatchConfigBindDevices.class.getName();
	public CancelBatchConfigBindDevices(PluginPlatform pluginPlatform) {
	}

	@Override
	public String getAction() {
		return ACTION;
	}

	@Override
	public void execute(String action, JSONObject arguments, Activity activity) {
		super.execute(action, arguments, activity);

		Observable.create(new ObservableOnSubscribe<BindResultData>() {
			@Override
			public void subscribe(final ObservableEmitter<BindResultData> emitter) throws Exception {
				// The cancel is only issued when the chain below subscribes, and it runs on the io
				// scheduler thread chosen by subscribeOn.
				Binding.getSingleInstance().cancelBatchConfigBindDevice(new ICallback<Void>() {
					@Override
					public void onSuccess(Void parameter) {

						UsdkPluginLog.logger().info("CancelBatchConfigBindDevices uSDKError success");

						// Success carries an empty data object together with the SUCCESS code and
						// name.
						BindResultData bindResultData = new BindResultData(new JSONObject(),
								PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(),true,false);

						emitter.onNext(bindResultData);

						emitter.onComplete();
					}

					@Override
					public void onFailure(uSDKError uSDKError) {
						UsdkPluginLog.logger().info("CancelBatchConfigBindDevices uSDKError {}",uSDKError);
						String errorCode = PluginError.USDK_ERROR.getErrorCode();
						String errorInfo = PluginError.USDK_ERROR.getName();
						// A null error keeps the generic USDK_ERROR code and name; otherwise the
						// numeric uSDK code is turned into a string, so code 5 becomes "5", and it
						// is paired with the error's description.
						if (uSDKError!=null){
							errorCode = String.valueOf(uSDKError.getCode());
							errorInfo = uSDKError.getDescription();
						}

						BindResultData bindResultData = new BindResultData(new JSONObject(),
								errorCode, errorInfo,false,false);

						emitter.onNext(bindResultData);

						emitter.onComplete();
					}
				});


			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).subscribe((BindResultData bindResultData)->{
			// A success item forwards its data object, a failure item forwards its stored code and
			// info with an empty object, and a null item falls back to USDK_ERROR.
			if (bindResultData!=null){
				if (bindResultData.isSuccess){
					onResult(ResultUtil.createJsonResult(PluginError.SUCCESS.getErrorCode(), PluginError.SUCCESS.getName(), bindResultData.data));
				}else{
					onResult(ResultUtil.createJsonResult(bindResultData.errorCode, bindResultData.errorInfo,  new JSONObject()));
				}
			}else{
				onResult(ResultUtil.createJsonResult(PluginError.USDK_ERROR.getErrorCode(), PluginError.USDK_ERROR.getName(),  new JSONObject()));
			}

		},(e)->{
			// Errors raised inside the chain become an EXCEPTION result whose data is the
			// throwable's string form.
			onResult(ResultUtil.createJsonResult(PluginError.EXCEPTION.getErrorCode(),
					PluginError.EXCEPTION.getName(),e.toString()));
		});

	}
}
