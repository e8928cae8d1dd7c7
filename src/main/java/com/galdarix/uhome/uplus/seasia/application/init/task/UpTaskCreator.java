/*
 * Maps task names to startup task instances for the component-init framework. createTask receives
 * a name, matches it case-sensitively in a String switch and returns a newly built task that gets
 * the context given to this creator. A name that matches no case gets a no-op task instead of
 * null, so callers always receive a Task. Some cases use a task's TASK_NAME constant and others a
 * string literal; either way the label must equal the name passed to createTask for that task to
 * be built.
 */
package com.galdarix.uhome.uplus.seasia.application.init.task;

import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.componentinit.lite.task.TaskCreator;
import com.galdarix.uhome.uplus.seasia.application.init.BindModuleInit;
import com.galdarix.uhome.uplus.seasia.application.init.MainModuleInit;
import com.galdarix.uhome.uplus.seasia.application.init.MessageModuleInit;
import com.galdarix.uhome.uplus.seasia.application.init.PermissionManagerInit;
import com.galdarix.uhome.uplus.seasia.application.init.SceneModuleInit;
import com.galdarix.uhome.uplus.seasia.application.init.UpComponentInit;
import com.galdarix.uhome.uplus.seasia.application.init.UpPluginsInit;
import com.galdarix.uhome.uplus.seasia.application.init.UpPrivacyAgreeInit;
import com.galdarix.uhome.uplus.seasia.application.init.UpScanInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.FlutterPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.HainerModulePreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.MainModulePreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.MultiDataCenterPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpBasePreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpCloudPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpCommonPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpComponentPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpDevicePreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpEventTracePreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpFinishPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpKitMixPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpLanguagePreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpLogPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpPageTracePreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpPluginsPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpResourcePreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpUserDomainPreInit;
import com.galdarix.uhome.uplus.seasia.application.init.pre.UpVdnPreInit;

public class UpTaskCreator implements TaskCreator {

    /**
     * Passed unchanged to every task constructor; the pre-init tasks shown cast it to Application,
     * so for those it must be an Application instance.
     */
    private final Context context;

    public UpTaskCreator(Context context) {
        this.context = context;
    }

    @Override
    public Task createTask(String taskName) {
        // A null taskName throws NullPointerException from the String switch before any case is
        // checked. Each call builds a new instance, so asking for the same name twice gives two
        // separate tasks.
        switch (taskName) {
            // 基础工具初始化
            case "UpLogPreInit":
                // Literal labels must match exactly: "UpLogPreInit" builds UpLogPreInit, while
                // "uplogpreinit" falls through to the default branch.
                return new UpLogPreInit(context);
            case "UpCommonPreInit":
                return new UpCommonPreInit(context);
            case "UpBasePreInit":
                return new UpBasePreInit(context);
            case "UpCloudPreInit":
                return new UpCloudPreInit(context);

            case "UpLanguagePreInit":
                return new UpLanguagePreInit(context);
            case "UpComponentPreInit":
                return new UpComponentPreInit(context);
            case "UpDevicePreInit":
                return new UpDevicePreInit(context);
            case "SceneModuleInit":
                return new SceneModuleInit(context);

            case "UpComponentInit":
                return new UpComponentInit(context);
            case "UpScanInit":
                return new UpScanInit(context);

            // 事件采集
            case "UpEventTracePreInit":
                return new UpEventTracePreInit(context);
            // The constant keeps this label in step with the name the task passes to its own super
            // constructor; the same holds for the next three constant labels.
            case UpPageTracePreInit.TASK_NAME:
                return new UpPageTracePreInit(context);
            // VDN or UserDomain
            case UpVdnPreInit.TASK_NAME:
                return new UpVdnPreInit(context);
            case UpUserDomainPreInit.TASK_NAME:
                return new UpUserDomainPreInit(context);

            case UpResourcePreInit.TASK_NAME:
                return new UpResourcePreInit(context);
            case UpPluginsPreInit.TASK_NAME:
                return new UpPluginsPreInit(context);
           case "HainerModulePreInit":
               return new HainerModulePreInit(context);

           case "FlutterPreInit":
                return new FlutterPreInit(context);
            case "UpPrivacyAgreeInit":
                return new UpPrivacyAgreeInit(context);

            case "UpPluginsInit":
                return new UpPluginsInit(context);

            case "MainModulePreInit":
                return new MainModulePreInit(context);

            case "MainModuleInit":
                return new MainModuleInit(context);

            case "BindModuleInit":
                return new BindModuleInit(context);
            case "MessageModuleInit":
                return new MessageModuleInit(context);
            // 多数据中心初始化
            case "MultiDataCenterPreInit":
                return new MultiDataCenterPreInit(context);
            // 权限管理
            case "PermissionManagerInit":
                return new PermissionManagerInit(context);
            case "UpFinishPreInit":
                return new UpFinishPreInit(context);
            case "UpKitMixPreInit":
                return new UpKitMixPreInit(context);
            // Any unmatched name, for example a misspelled "UpVdnPreinit", lands here and returns
            // a task whose run does nothing, so no exception is raised here and nothing is
            // initialized for that name.
            default:
                // 未知任务名返回空任务
                return new Task("emptyTask", true) {
                    @Override
                    protected void run(String name) {
                    }
                };
        }
    }
}
