/*
 * Startup task whose only step passes null to PermissionManager.setLimit48hMap; PermissionManager
 * decides what a null map means.
 */
package com.galdarix.uhome.uplus.seasia.application.init;

import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uppermission.PermissionManager;

public class PermissionManagerInit extends Task {

    public static final String TASK_NAME = "PermissionManagerInit";

    public PermissionManagerInit(Context context) {
        super(TASK_NAME);
    }

    @Override
    protected void run(String picoTaskname) {
        PermissionManager.getInstance().setLimit48hMap(null);
    }
}
