/*
 * Gives the project's task factory an UpTaskCreator built from the given context.
 */
package com.galdarix.uhome.uplus.seasia.application.init.task;

import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.project.Project;

public class UpTaskFactory extends Project.TaskFactory {

    public UpTaskFactory(Context context) {
        super(new UpTaskCreator(context));
    }
}
