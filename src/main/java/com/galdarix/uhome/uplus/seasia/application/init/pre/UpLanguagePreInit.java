/*
 * Startup task that initializes the language module with true and then applies the current
 * language to the Application through LocalManageUtil.
 */
package com.galdarix.uhome.uplus.seasia.application.init.pre;

import android.app.Application;
import android.content.Context;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.uplanguage.UpLanguageInjection;
import com.galdarix.uhome.uplus.seasia.utils.LocalManageUtil;

public class UpLanguagePreInit extends Task {

    public static final String TASK_NAME = "UpLanguagePreInit";
    private final Application application;

    public UpLanguagePreInit(Context context) {
        super(TASK_NAME);
        this.application = (Application) context;
    }

    @Override
    protected void run(String s) {
        //初始化多语言
        UpLanguageInjection.INSTANCE.initialize(true);

        //初始化当前语言
        initCurrentLanguage();
    }

    private void initCurrentLanguage() {
        // MainModulePreInit's language listener calls the same method when the user later changes
        // the language.
        LocalManageUtil.setApplicationLanguage(application);
    }

}
