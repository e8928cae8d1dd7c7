/*
 * Startup task that runs three multi-data-center resource steps in a fixed order on the manager
 * singleton: sync the preset resource, parse it, then update it.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.seasia.multi.manager.MultiDataCenterManager;

public class MultiDataCenterPreInit extends Task {

    public static final String TASK_NAME = "MultiDataCenterPreInit";
    private final Application application;

    public MultiDataCenterPreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String s) {
        // The steps run in sequence on one instance, so reordering them changes the state each
        // later step sees.
        MultiDataCenterManager.getInstance().syncPresetMultiDataCenterResource();
        MultiDataCenterManager.getInstance().parseMultiDataCenterResource();
        MultiDataCenterManager.getInstance().updateMultiDataCenterResource();
    }
    
}
