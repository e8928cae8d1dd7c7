/*
 * Startup task that hands the context to the net component, initializes UpPreference, and then
 * requests the MAIN preference instance.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplus.net.NetInjection;
import com.galdarix.uhome.uplus.util.UpPreference;

public class UpComponentPreInit extends Task {

    public static final String TASK_NAME = "UpComponentPreInit";
    private Context context;

    public UpComponentPreInit(Context context) {
        super(TASK_NAME);
        this.context = context;
    }

    @Override
    protected void run(String s) {

        //net component
        NetInjection.injectContext(context);

        //upstorage initialize
        UpPreference.initialize(context);
        // The returned instance is not kept. The call comes after initialize, which has to run
        // first.
        UpPreference.getInstance("MAIN");

    }

}
