/*
 * Subscribes to light and dark appearance changes on Android 10 and later, and reports each change
 * as a changed-data message. execute checks the SDK level, the key and the event name, then stores
 * a ComponentCallbacks2 wrapper in the subscriber manager under "<eventName>_<key>". Only when
 * that succeeds is the wrapper registered on the application through the provider. On each
 * configuration change the wrapper calls back into this action, which reads the night-mode bits
 * and sends "dark" or "light". The wrapper refers to the action weakly and stops forwarding once
 * the action is collected.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AddUserInterfaceStyleListenerAction extends UpSystemPluginAction {

    private static final String TAG = AddUserInterfaceStyleListenerAction.class.getSimpleName();
    public static final String ACTION = "addUserInterfaceStyleSubscriptionForAction";

    /**
     * 消息名称
     */
    private static final String MESSAGE_NAME = "messageName";

    /**
     * 监听消息数据
     */
    private static final String MESSAGE_DATA = "messageData";

    /**
     * 监听消息名称用户界面样式改变
     */
    private static final String MESSAGE_USER_INTERFACE_STYLE_CHANGED = "UserInterfaceStyleChanged";

    /**
     * 用户界面样式
     */
    private static final String KEY_USER_INTERFACE_STYLE = "userInterfaceStyle";

    /**
     * 暗黑风格
     */
    private static final String STYLE_DARK = "dark";

    /**
     * 浅色风格
     */
    private static final String STYLE_LIGHT = "light";

    public AddUserInterfaceStyleListenerAction(PluginPlatform platform) {
        super(platform);
    }

    @Override
    public String getAction() {
        return ACTION;
    }

    @Override
    public boolean isListener() {
        return true;
    }

    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        UpSystemLog.logger().info(TAG + " execute arguments:" + args);

        // SDK level 29 is Android 10. Older systems get an unsupported result before the arguments
        // are even checked.
        if (UpSystemPluginManager.getInstance().getiProvider().getSdkVersion() < 29) {
            UpSystemLog.logger().warn(TAG + " add listener failed, system version < Android 10");
            invokeUnSupportFailureResult(null);
            return;
        }

        String listenerKey = getKey(args);

        if (TextUtils.isEmpty(listenerKey)) {
            invokeIllegalEmptyResultFlutter(args.toString(), null);
            return;
        }
        // The event name must also be non-empty; without this check the subscription name would be
        // just "_" plus the key.
        if (TextUtils.isEmpty(getEventName())) {
            invokeIllegalEmptyResultFlutter(args.toString(), null);
            return;
        }
        String keyName = getEventName() + "_" + listenerKey;

        UserInterfaceStyleComponentCallbacks configChangeCallback = new UserInterfaceStyleComponentCallbacks(this);

        // The callback goes on the application rather than the activity, so it stays registered
        // past the activity until the cancel action removes it. A false return from subscribeEvent
        // skips registration, but success is still reported.
        if (subscriberManager.get().subscribeEvent(keyName, configChangeCallback)) {
            Application application = activity.getApplication();
            UpSystemPluginManager.getInstance().getiProvider().registerComponentCallbacks(application, configChangeCallback);
        }

        onResult(createSuccessResult(null));
    }

    /**
     * uiMode is masked to its night bits, and only UI_MODE_NIGHT_YES counts as dark, so NIGHT_NO
     * and NIGHT_UNDEFINED both give "light". Android calls onConfigurationChanged for any
     * configuration change, such as rotation, so the same style can be sent several times in a
     * row.
     */
    void handleConfigurationChanged(Configuration configuration) {
        int currentNightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkMode = currentNightMode == Configuration.UI_MODE_NIGHT_YES;
        UpSystemLog.logger().error(TAG + " handleConfigurationChanged callback isDark:" + isDarkMode);
        String keyUserInterfaceStyle = isDarkMode ? STYLE_DARK : STYLE_LIGHT;
        JSONObject changedData = new JSONObject();
        JSONObject changeData = new JSONObject();
        try {
            changeData.put(KEY_USER_INTERFACE_STYLE, keyUserInterfaceStyle);
            changedData.put(MESSAGE_NAME, MESSAGE_USER_INTERFACE_STYLE_CHANGED);
            changedData.put(MESSAGE_DATA, changeData);
        } catch (Exception e) {
            UpSystemLog.logger().error(TAG + " handleConfigurationChanged Exception:" + e.getMessage());
        }
        // Sent even if a put failed, with whatever fields were added before the exception.
        onChanged(createChangedData(getEventName(), changedData));
    }

    private static class UserInterfaceStyleComponentCallbacks implements ComponentCallbacks2 {

        /**
         * Weak, so the application-level registration does not keep the action reachable; once the
         * action is collected, changes are ignored.
         */
        private final WeakReference<AddUserInterfaceStyleListenerAction> actionRef;

        UserInterfaceStyleComponentCallbacks(AddUserInterfaceStyleListenerAction action) {
            this.actionRef = new WeakReference<>(action);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            AddUserInterfaceStyleListenerAction strongRef = actionRef.get();
            if (strongRef != null) {
                strongRef.handleConfigurationChanged(newConfig);
            }
        }

        /**
         * Memory callbacks are required by ComponentCallbacks2 but do nothing here.
         */
        @Override
        public void onLowMemory() {
        }

        @Override
        public void onTrimMemory(int level) {
        }
    }
}
