/*
 * Startup task that sets up page tracing: run creates a parameter object, attaches an uploader
 * bound to the application, and passes it to the shared kit's page-trace initialization.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.kit.upluskit.pagetrace.UPlusKitPageTraceParam;
import com.galdarix.uhome.uplus.page.trace.seasiauploader.SeAsiaPageTraceUploaderImpl;
import com.galdarix.uhome.uplus.seasia.baseinit.UPInitKitInjection;

public class UpPageTracePreInit extends Task {
    public static final String TASK_NAME = "UpPageTracePreInit";

    private final Application application;

    public UpPageTracePreInit(Context context) {
        super(TASK_NAME);
        // The context must be an Application instance, otherwise this cast throws
        // ClassCastException as soon as the task is created.
        this.application = (Application) context;
    }

    @Override
    protected void run(String name) {
        UPlusKitPageTraceParam param = new UPlusKitPageTraceParam();
        param.setUploader(new SeAsiaPageTraceUploaderImpl(application));
        UPInitKitInjection.getInstance().getUplusKit(application).initPageTrace(param);
    }
}
