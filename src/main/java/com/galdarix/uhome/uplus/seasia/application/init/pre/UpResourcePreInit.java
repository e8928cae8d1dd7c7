/*
 * Startup task that initializes the resource kernel: it first passes the user's privacy-dialog
 * answer to the resource injection, then builds the kit parameters (environment, update interval,
 * no tracker) and starts the resource module through the shared kit. Finally it saves the function
 * toggle with a null argument.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.kit.upluskit.upresource.UPlusKitResourceParam;
import com.galdarix.uhome.uplus.resource.UpResourceEnv;
import com.galdarix.uhome.uplus.resource.UpResourceInjection;
import com.galdarix.uhome.uplus.seasia.baseinit.InitKitParamFactory;
import com.galdarix.uhome.uplus.seasia.baseinit.Log;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;
import com.galdarix.uhome.uplus.seasia.features.config.FunctionToggleModle;
import com.galdarix.uhome.uplus.seasia.utils.PrivateUtil;

public class UpResourcePreInit extends Task {
    public static final String TASK_NAME = "UpResourcePreInit";

    private final Application application;

    public UpResourcePreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String name) {
        // 依据隐私弹窗状态，为内核设定隐私状态
        boolean isPrivacyAgree = PrivateUtil.getInstance().isUserAcceptPrivate(application);
        // The privacy flag is logged and set on the resource injection before initUpResource is
        // called, so the kernel starts with the current consent state.
        Log.logger().info("init resource isPrivacyAgree={}", isPrivacyAgree);
        UpResourceInjection.getInstance().setPrivacyAgree(isPrivacyAgree);
        // UPlusKit 初始化
        UPlusKitResourceParam param = new UPlusKitResourceParam();
        param.setTracker(null); // 追踪器
        // 判断是否为灰度版
        if(AppUtils.isGrayMode()){
            param.setEnv(UpResourceEnv.SE_ASIA_GRAY);
        }else{
            param.setEnv(UpResourceEnv.SE_ASIA);
        }
        param.setInterval(InitKitParamFactory.getInstance().getUpResourceUpdateInterval()); // 设置内核自更新设置的间隔
        UPInitKitInjection.getInstance().getUplusKit(application).initUpResource(param);

        // 初始化FunctToggle
        FunctionToggleModle modle = new FunctionToggleModle();
        // Runs only after the resource kit has been initialized earlier in this method.
        modle.saveFunctionToggle(null);
    }
}
