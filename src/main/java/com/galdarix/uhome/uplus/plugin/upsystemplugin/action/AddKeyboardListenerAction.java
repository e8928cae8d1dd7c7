/*
 * Registers a soft-keyboard listener under a key the caller supplies, and forwards keyboard show
 * and hide events as changed-data messages. execute builds a subscription name from the event name
 * and the key, and stores the listener in the subscriber manager. Only when subscribeEvent returns
 * true does it attach the listener to the keyboard helper for the given activity. A show event
 * carries the keyboard height converted from pixels to dip, while a hide event carries only the
 * message name. The activity is kept in one weakly held field that every execute call overwrites,
 * so each listener this instance made converts heights with the most recently passed activity.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.KeyBoardListenerHelper;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * <p>
 * receive messageName is KeyboardDidShow
 * {
 *      messageName:KeyboardDidShow,
 *      messageData:{
 *       keyboardHeight:"键盘高度"
 *       }
 * }
 * <p>
 * receive messageName is KeyboardDidHidden
 * {
 *      messageName:KeyboardDidHidden,
 *      messageData:{}
 * }
 */

public class AddKeyboardListenerAction extends UpSystemPluginAction {
    private static final String TAG = AddKeyboardListenerAction.class.getSimpleName();
    public static final String ACTION = "addKeyboardSubscriptionForAction";

    /**
     * 消息名称
     */
    private static final String MESSAGE_NAME = "messageName";

    /**
     * 监听消息名称键盘出现
     */
    private static final String KEYBOARD_SHOW = "KeyboardDidShow";

    /**
     * 监听消息名称键盘出现时键盘高度key
     */
    private static final String KEYBOARD_HEIGHT = "keyboardHeight";

    /**
     * 消息数据
     */
    private static final String MESSAGE_DATA = "messageData";

    /**
     * 监听消息名称键盘消失
     */
    private static final String KEYBOARD_HIDDEN = "KeyboardDidHidden";

    /**
     * Held weakly, so listeners do not keep the activity reachable. It is reassigned on every
     * execute call and read by every listener this instance created, not only the newest one.
     */
    private WeakReference<Activity> activityWeakReference;


    public AddKeyboardListenerAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UpSystemLog.logger().info(TAG + " execute arguments:" + args);
        // Assigned before the key check, so even a rejected call replaces the activity used by
        // listeners created earlier.
        activityWeakReference = new WeakReference<>(activity);
        String keyboardKey = getKey(args);
        // A missing or empty key gets an illegal-argument result and no listener is created or
        // attached.
        if (TextUtils.isEmpty(keyboardKey)) {
            invokeIllegalEmptyResultFlutter(args.toString(), null);
            return;
        }

        //添加监听
        String keyboardUniqueName = getEventName() + "_" + keyboardKey;
        // The same listener object is stored in the subscriber manager and attached to the helper;
        // the cancel action later gets it back from the manager to detach it.
        KeyBoardListenerHelper.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener =
                new KeyBoardListenerHelper.OnSoftKeyBoardChangeListener() {

                    @Override
                    public void keyBoardShow(int height) {
                        UpSystemLog.logger().info(TAG + "notify keyBoardShow height is {}", height);
                        // If the activity has been collected, the show event is dropped and only a
                        // warning is logged.
                        if (activityWeakReference.get() != null) {
                            sendKeyBoardShowEvent(height, activityWeakReference.get());
                        } else {
                            UpSystemLog.logger().warn(TAG + "notify keyBoardShow activity is destroy");
                        }
                    }

                    @Override
                    public void keyBoardHide() {
                        UpSystemLog.logger().info(TAG + "notify keyBoardHide");
                        // Unlike keyBoardShow, the hide path does not depend on the activity, so
                        // it is sent even after the activity is gone.
                        sendKeyBoardHideEvent();
                    }
                };
        // The name is the event name, an underscore and the key, so key "page1" gives
        // "<eventName>_page1", the same name the cancel action builds. When subscribeEvent returns
        // false, the listener is not attached to the helper.
        if (subscriberManager.get().subscribeEvent(keyboardUniqueName, onSoftKeyBoardChangeListener)) {
            UpSystemPluginManager.getInstance().getKeyBoardListenerHelper().setListener(activity, onSoftKeyBoardChangeListener);
        }
        // Success is reported whether or not the subscription was added.
        onResult(createSuccessResult(null));
    }


    /**
     * 键盘出现
     */
    private void sendKeyBoardShowEvent(int keyBoardHeight, Activity activity) {
        JSONObject changeData = new JSONObject();
        JSONObject messageData = new JSONObject();
        try {
            // Without an activity no density is available, so the raw pixel height is sent as a
            // double instead of a dip value.
            if (activity == null) {
                UpSystemLog.logger().info(TAG + "sendKeyBoardShowEvent activity is null");
                messageData.put(KEYBOARD_HEIGHT, (double) keyBoardHeight);
            } else {
                messageData.put(KEYBOARD_HEIGHT, px2dip(activity, keyBoardHeight));
            }
            changeData.put(MESSAGE_NAME, KEYBOARD_SHOW);
            changeData.put(MESSAGE_DATA, messageData);
        } catch (Exception e) {
            UpSystemLog.logger().error(TAG + "sendKeyBoardShowEvent Exception:" + e.getMessage());
        }
        // Sent even if a put failed, in which case the message may lack its name or data.
        onChanged(createChangedData(getEventName(), changeData));

    }

    /**
     * px转换成dp
     */
    private double px2dip(Context context, float pxValue) {
        // Divides by screen density and rounds to the nearest whole dip. For example, 600 px at
        // density 3.0 gives 200.0.
        final float changeScale = UpSystemPluginManager.getInstance().getiProvider().getDensity(context);
        // Adding 0.5 before the int cast rounds half up for positive values: 602 px at density 3.0
        // gives 200.67 + 0.5 = 201.17, truncated to 201. The int is then widened to the double
        // return type.
        return (int) (pxValue / changeScale + 0.5f);
    }

    /**
     * 键盘消失
     */
    private void sendKeyBoardHideEvent() {
        JSONObject changeData = new JSONObject();
        try {
            changeData.put(MESSAGE_NAME, KEYBOARD_HIDDEN);
        } catch (Exception e) {
            UpSystemLog.logger().error(TAG + "sendKeyBoardHideEvent Exception:" + e.getMessage());
        }
        // The hide message has no messageData key, unlike the show message.
        onChanged(createChangedData(getEventName(), changeData));
    }


    @Override
    public boolean isListener() {
        return true;
    }
}
