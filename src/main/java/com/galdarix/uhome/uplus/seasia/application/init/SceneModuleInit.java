/*
 * Startup task that initializes the scene module through the SceneInjection singleton, whose
 * initialize call takes no arguments.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.seasia.scene.SceneInjection;

public class SceneModuleInit extends Task {

    public static final String TASK_NAME = "SceneModuleInit";

    private Application application;

    public SceneModuleInit(Context context) {
        super(TASK_NAME);
        // The cast throws ClassCastException unless the given context is an Application.
        this.application = (Application) context;
    }

    @Override
    protected void run(String picoTaskname) {
        SceneInjection.INSTANCE.initialize();
    }
}
