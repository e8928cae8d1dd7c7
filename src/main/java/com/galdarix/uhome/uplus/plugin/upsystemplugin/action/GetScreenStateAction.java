/*
 * Asks the provider for the activity's screen state as a JSON object and passes it on unchanged as
 * the success payload. A null object, or any exception the provider throws, gives a failure result
 * with no data.
 */
package com.galdarix.uhome.uplus.plugin.upsystemplugin.action;

import android.app.Activity;

import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.UpSystemPluginManager;
import com.galdarix.uhome.uplus.plugin.upsystemplugin.log.UpSystemLog;

import org.json.JSONObject;

/**
 * 获取屏幕状态行为
 * 本类实现了获取当前屏幕状态的功能
 * 本类是UpSystemPluginAction的子类，负责处理设备屏幕状态的获取操作
 */
public class GetScreenStateAction extends UpSystemPluginAction {
    /**
     * 日志标签，用于调试信息的输出
     */
    private static final String TAG = GetScreenStateAction.class.getSimpleName();

    /**
     * 获取屏幕状态的行为标识符
     */
    public static final String ACTION = "getScreenState";


    /**
     * 构造函数，创建GetScreenStateAction的实例
     *
     * @param platform 插件平台，表示当前的插件环境
     */
    public GetScreenStateAction(PluginPlatform platform) {
        super(platform);
    }

    /**
     * 获取当前行为的标识符
     *
     * @return 当前行为的标识符
     */
    @Override
    public String getAction() {
        return ACTION;
    }

    /**
     * 执行获取屏幕状态的操作
     *
     * @param action 具体的行为标识符
     * @param args   行为参数，本方法中未使用
     * @param activity 当前的活动，通过此参数获取屏幕状态
     */
    @Override
    public void execute(String action, JSONObject args, Activity activity) {
        super.execute(action, args, activity);
        try {
            JSONObject stateObj = UpSystemPluginManager.getInstance().getiProvider().getScreenState(activity);
            // A null state is treated as failure rather than sent as an empty success.
            if (stateObj != null) {
                invokeSuccessResult(stateObj);
            } else {
                invokeFailureResult(null);
            }
        } catch (Exception e) {
            // 失败
            UpSystemLog.logger().error(TAG + " execute error: " + e.getMessage());
            invokeFailureResult(null);
        }
    }
}
