/*
 * Builds named startup task graphs with UpTaskFactory and runs them through the AnchorsManager
 * singleton. There are three entry points. preInit runs the pre-init graph and keeps it in a
 * static field, and init then runs the init graph behind that graph's end task.
 * initByAgreePrivacyLaunch instead runs a single graph that holds both the pre-init and init
 * tasks, where each init task waits only on the pre-init tasks it names. Each entry point
 * registers its anchor task names before starting its project.
 */
package com.galdarix.uhome.uplus.seasia.application;

import android.app.Application;

import com.galdarix.uhome.componentinit.lite.AnchorsManager;
import com.galdarix.uhome.componentinit.lite.task.project.Project;
import com.galdarix.uhome.uplus.seasia.application.init.task.UpTaskFactory;

public class InitHelper {

    /**
     * Set only by preInit. createInitProject reads it, so init waits for pre-init only when
     * preInit ran first in the same process.
     */
    private static Project preInitProject;

    public static void preInit(Application application) {
        preInitProject = createPreInitProject(new UpTaskFactory(application));
        // The anchor names must match task names added in createPreInitProject.
        AnchorsManager.getInstance()
                .addAnchors(
                        "UpFinishPreInit",
                        "UpCommonPreInit",
                        "UpKitMixPreInit",
                        "HainerModulePreInit",
                        "UpComponentPreInit")
                .start(preInitProject);
    }

    /**
     * The order of add calls is not the run order. Dependencies are given by task name, and the
     * builder turns them into the graph when build is called.
     */
    private static Project createPreInitProject(UpTaskFactory processor) {
        Project.Builder builder = new Project.Builder("pre", processor);
        //pre主流程
        //PreInitTask
        builder.add("UpComponentPreInit");
        // This names UpCloudPreInit before that task is added further down, so a dependency may
        // point at a task that is added later.
        builder.add("UpPluginsPreInit").dependOn("UpCloudPreInit");
        //PreBaseInitTask
        {
            // This is the root of the base chain: UpBasePreInit, then UpLogPreInit, then
            // UpCloudPreInit, and from there UpUserDomainPreInit and UpResourcePreInit.
            builder.add("UpBasePreInit", true);
            builder.add("UpLogPreInit", true).dependOn("UpBasePreInit");
            builder.add("UpCloudPreInit", true).dependOn("UpLogPreInit");
            builder.add("UpEventTracePreInit", true).dependOn("UpLogPreInit");
            builder.add("UpVdnPreInit").dependOn("UpLogPreInit");
            builder.add("UpKitMixPreInit").dependOn("UpLogPreInit");
            builder.add("UpUserDomainPreInit").dependOn("UpCloudPreInit");
            // Device setup waits on three branches: user domain, VDN and resource.
            // UpResourcePreInit is again named before it is added.
            builder.add("UpDevicePreInit").dependOn("UpUserDomainPreInit")
                    .dependOn("UpVdnPreInit").dependOn("UpResourcePreInit");
            builder.add("UpResourcePreInit", true).dependOn("UpCloudPreInit");
            builder.add("MultiDataCenterPreInit", true)
                    .dependOn("UpResourcePreInit");
            builder.add("UpLanguagePreInit", true)
                    .dependOn("UpResourcePreInit");
        }

        builder.add("HainerModulePreInit").dependOn("UpResourcePreInit")
                .dependOn("UpVdnPreInit");
        builder.add("UpPageTracePreInit", true).dependOn("UpResourcePreInit");
        builder.add("UpFinishPreInit", true).dependOn("UpUserDomainPreInit");
        // Worked trace: UpCommonPreInit can start only after UpPageTracePreInit, which waits for
        // UpResourcePreInit, then UpCloudPreInit, UpLogPreInit and UpBasePreInit. It also needs
        // UpVdnPreInit and UpUserDomainPreInit to be done.
        builder.add("UpCommonPreInit")
                .dependOn("UpPageTracePreInit")
                .dependOn("UpVdnPreInit")
                .dependOn("UpResourcePreInit")
                .dependOn("UpUserDomainPreInit");
        builder.add("FlutterPreInit").dependOn("UpVdnPreInit");
        // Joins the common and kit-mix branches, so it runs after both finish.
        builder.add("MainModulePreInit", true)
                .dependOn("UpCommonPreInit")
                .dependOn("UpKitMixPreInit");
        //PreInitTask
        return builder.build();
    }

    /**
     * Anchors are registered before start, in the same way as preInit.
     */
    public static void init(Application application) {
        Project initProject = createInitProject(new UpTaskFactory(application));
        AnchorsManager.getInstance().addAnchors(
                "UpPrivacyAgreeInit",
                "UpPluginsInit",
                "MainModuleInit",
                "SceneModuleInit")
                .start(initProject);
    }

    private static Project createInitProject(UpTaskFactory processor) {
        // Within this graph only BindModuleInit and UpPluginsInit wait on another task, which is
        // UpPrivacyAgreeInit.
        Project.Builder builder = new Project.Builder("init", processor);
        //主流程
        //InitTask
        builder.add("UpPrivacyAgreeInit", true);
        builder.add("UpComponentInit", true);
        builder.add("BindModuleInit").dependOn("UpPrivacyAgreeInit");
        builder.add("MainModuleInit", true);
        builder.add("MessageModuleInit");
        builder.add("PermissionManagerInit");
        builder.add("UpPluginsInit").dependOn("UpPrivacyAgreeInit");
        builder.add("UpScanInit");
        builder.add("SceneModuleInit");
        //InitTask
        Project initProject = builder.build();
        // Hanging the whole init graph off the end task makes every init task wait until all
        // pre-init tasks are done. Without preInit, these tasks start with no pre-init ordering.
        if (preInitProject != null) {
            initProject.dependOn(preInitProject.getEndTask());
        }
        return initProject;
    }


    /**
     * This path does not read or set preInitProject; its one graph carries both phases.
     */
    public static void initByAgreePrivacyLaunch(Application application) {
        Project initProject = createAgreePrivacyInitProject(new UpTaskFactory(application));
        AnchorsManager.getInstance().addAnchors(
                "UpCommonPreInit",
                "MainModulePreInit",
                "SceneModuleInit",
                "UpDevicePreInit",
                "UpPluginsPreInit",
                "UpPluginsInit",
                "UpFinishPreInit",
                "HainerModulePreInit",
                "MainModuleInit")
                .start(initProject);
    }

    /**
     * The pre-init part repeats createPreInitProject's graph, and the init tasks then depend on
     * specific pre-init tasks instead of on the pre-init end task.
     */
    private static Project createAgreePrivacyInitProject(UpTaskFactory processor) {
        Project.Builder builder = new Project.Builder("init", processor);
        //主流程
        //PreInitTask
        builder.add("UpComponentPreInit");
        builder.add("UpPluginsPreInit").dependOn("UpCloudPreInit");
        //PreBaseInitTask
        {
            builder.add("UpBasePreInit", true);
            builder.add("UpLogPreInit", true).dependOn("UpBasePreInit");
            builder.add("UpCloudPreInit", true).dependOn("UpLogPreInit");
            builder.add("UpVdnPreInit").dependOn("UpLogPreInit");
            builder.add("UpEventTracePreInit", true).dependOn("UpLogPreInit");
            // This differs from the pre-init graph: here kit-mix also waits for
            // UpEventTracePreInit.
            builder.add("UpKitMixPreInit").dependOn("UpLogPreInit").dependOn("UpEventTracePreInit");
            builder.add("UpUserDomainPreInit").dependOn("UpCloudPreInit");
            builder.add("UpDevicePreInit").dependOn("UpVdnPreInit")
                    .dependOn("UpResourcePreInit").dependOn("UpUserDomainPreInit");
            builder.add("UpResourcePreInit", true).dependOn("UpCloudPreInit");
            builder.add("MultiDataCenterPreInit", true)
                    .dependOn("UpResourcePreInit");
            builder.add("UpLanguagePreInit", true)
                    .dependOn("UpResourcePreInit");
        }

        builder.add("HainerModulePreInit").dependOn("UpResourcePreInit")
                .dependOn("UpVdnPreInit");
        builder.add("UpPageTracePreInit", true).dependOn("UpResourcePreInit");
        builder.add("UpFinishPreInit", true).dependOn("UpUserDomainPreInit");
        builder.add("UpCommonPreInit")
                .dependOn("UpPageTracePreInit")
                .dependOn("UpVdnPreInit")
                .dependOn("UpResourcePreInit")
                .dependOn("UpUserDomainPreInit");
        builder.add("FlutterPreInit").dependOn("UpVdnPreInit");
        builder.add("MainModulePreInit", true)
                .dependOn("UpCommonPreInit")
                .dependOn("UpKitMixPreInit");
        //PreInitTask

        //InitTask
        builder.add("UpPrivacyAgreeInit", true)
                .dependOn("UpVdnPreInit")
                .dependOn("UpResourcePreInit")
                .dependOn("UpEventTracePreInit")
                .dependOn("UpUserDomainPreInit");
        // UpComponentInit and PermissionManagerInit name no dependency, so they can start
        // alongside UpBasePreInit.
        builder.add("UpComponentInit", true);
        builder.add("BindModuleInit").dependOn("UpPrivacyAgreeInit");
        // MainModuleInit does not wait for MainModulePreInit here. It waits only on user domain,
        // event trace and component pre-init.
        builder.add("MainModuleInit", true)
                .dependOn("UpUserDomainPreInit")
                .dependOn("UpEventTracePreInit")
                .dependOn("UpComponentPreInit");
        builder.add("MessageModuleInit").dependOn("UpEventTracePreInit");
        builder.add("PermissionManagerInit");
        builder.add("UpPluginsInit")
                .dependOn("UpUserDomainPreInit")
                .dependOn("UpPrivacyAgreeInit");
        // Scan and scene setup need only VDN, plus user domain for scenes, not the privacy-agree
        // task.
        builder.add("UpScanInit").dependOn("UpVdnPreInit");
        builder.add("SceneModuleInit").dependOn("UpVdnPreInit")
                .dependOn("UpUserDomainPreInit");
        //InitTask
        return builder.build();
    }

}
