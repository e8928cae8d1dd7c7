/*
 * Dispatches a method call from the hosting platform to a plugin action found by method name, and
 * routes the answer back. Each call creates a new action from the registered creator and keeps it
 * in actionList. It then wires a result callback that splits on retCode into onSuccess or onError
 * and, for listener actions, a push path to the MessageChannel. All actions share one subscriber
 * manager, and release() frees every kept action and then that manager.
 */
package com.galdarix.uhome.uplus.plugin.basecore.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galdarix.uhome.uplus.plugin.basecore.ActivityResultManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginActionManager;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginAction;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginActionCreator;
import com.galdarix.uhome.uplus.plugin.basecore.UpPluginSubscriberManager;
import com.galdarix.uhome.uplus.plugin.basecore.utils.Log;
import com.galdarix.uhome.uplus.plugin.basecore.utils.ResultUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CallMethodHelper {

    private MessageChannel messageChannel;

    private PluginPlatform pluginPlatform;

    private List<UpPluginAction> actionList = new ArrayList<>();

    private UpPluginSubscriberManager manager = new UpPluginSubscriberManager();


    private CallMethodHelper() {
    }

    /**
     * The platform fixed here is passed to every action this helper creates, and it decides
     * whether Flutter call counting runs.
     */
    public static CallMethodHelper getCallMethod(PluginPlatform pluginPlatform) {
        CallMethodHelper callMethodHelper = new CallMethodHelper();
        callMethodHelper.pluginPlatform = pluginPlatform;
        return callMethodHelper;
    }


    /**
     * The listener lambda reads this field when a push arrives, so a channel set after a call has
     * started still receives that call's later pushes; while it is null, pushes are dropped.
     */
    public void setMessageChannel(MessageChannel messageChannel) {
        this.messageChannel = messageChannel;
    }

    /**
     * 调用flutter/weex传递过来的方法
     */

    public void callMethod(String methodChannel, String methodName, JSONObject jsonObject, Activity activity, final CallMethodCallBack callMethodCallBack) {
        //根据方法名字获取ActionCreator
        UpPluginActionCreator actionCreator = PluginActionManager.getInstance().getActionCreatorWithName(methodName);
        Log.logger().debug("call " + "call.method" + " = " + methodName + "  actionCreator= " + actionCreator);

        if (actionCreator != null) {

            final UpPluginAction action = actionCreator.create(pluginPlatform);
            // Kept so that release() can free it later.
            actionList.add(action);
            Log.logger().debug("call " + "call.method" + " = " + methodName + "  action= " + action);
            action.setCallback(jsonObjResult -> {
                Log.logger().debug("onResult " + "call.method" + " = " + methodName + " resultCallBack:" + jsonObjResult);
                // A null callback is not rejected up front: the action still runs, and its result
                // is only logged here.
                if (callMethodCallBack == null) {
                    Log.logger().error("call method {} callback is null", methodName);
                    return;
                }

                // Success means retCode equals "000000"; a missing or null retCode reads as "" and
                // goes to onError.
                if (ResultUtil.isSuccessful(jsonObjResult)) {
                    callMethodCallBack.onSuccess(jsonObjResult);
                } else {
                    callMethodCallBack.onError(jsonObjResult);
                }
            });

            // Only listener actions get a push path, and their pushes go to the shared message
            // channel rather than to callMethodCallBack.
            if (action.isListener()) {
                action.setListener(pushResult -> {
                    Log.logger().debug("onListener " + "call.method" + " = " + methodName + " listenerCallBack:" + pushResult);
                    if (messageChannel != null) {
                        Log.logger().debug("before send ");
                        messageChannel.sendMessage(pushResult);
                    }
                });
            }
            // The callback, listener and manager are all attached before execute, so an action
            // that answers synchronously already finds them in place.
            action.setSubscriptionManager(manager);
            action.execute(methodChannel, jsonObject, activity);
        } else {
            Log.logger().debug("actionCreator is null");
            if (callMethodCallBack != null) {
                callMethodCallBack.notImplemented();
            }
        }
        //针对flutter特殊处理
        if (pluginPlatform == PluginPlatform.Flutter) {
            // Counted for Flutter even when no creator matched, because this check sits outside
            // the lookup branch.
            PluginActionManager.getInstance().countFlutterPluginTimes(methodName);
        }
    }

    public void sendActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        ActivityResultManager.getInstance().sendActivityResult(context, requestCode, resultCode, data);
    }

    /**
     * Releases each kept action, skipping nulls, then the shared manager, which is nulled so that
     * a second release() skips it.
     */
    public void release() {

        for (UpPluginAction action : actionList) {
            if (action == null) {
                continue;
            }
            action.release();
        }
        if (manager != null) {
            manager.release();
            manager = null;
        }
    }

}
