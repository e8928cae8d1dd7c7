/*
 * Startup task that picks the user-domain environment from the kit environment and initializes the
 * user domain through the shared kit.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.upuserdomain.UPlusKitUpUserDomainParam;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;

public class UpUserDomainPreInit extends Task {
    public static final String TASK_NAME = "UpUserDomainPreInit";

    private final Application application;

    public UpUserDomainPreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String name) {
        UPlusKitUpUserDomainParam param = new UPlusKitUpUserDomainParam();
        // Only the YS kit environment maps to SE_ASIA_TEST; any other value falls through to
        // SE_ASIA. The kit environment is read once per run.
        if(UPInitKitInjection.getInstance().getKitEnvironment() == UPlusKitEnvironment.YS){
            param.setEnv(UpUserDomainEnv.SE_ASIA_TEST); // 测试环境
        }else {
            param.setEnv(UpUserDomainEnv.SE_ASIA); // 正式环境
        }
        UPInitKitInjection.getInstance().getUplusKit(application).initUpUserDomain(param);
    }
}
