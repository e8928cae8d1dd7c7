/*
 * Sets up page tracing: it initialises tracing with the caller's uploader, then writes the client
 * id into the trace manager's settings. The environment argument is not used.
 */
package com.galdarix.uhome.uplus.kit.upluskit.pagetrace;

import android.app.Application;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;
import com.galdarix.uhome.uplus.page.trace.PageTraceInjection;

/**
 * <p>页面打点初始化</p>
 */
public class UPlusKitPageTraceInit implements UPlusKitInit<UPlusKitPageTraceParam> {

    public static final String INIT_KEY = "up_page_trace";

    @Override
    public void init(Application application, UPlusKitEnvironment env, UPlusKitPageTraceParam param) {
        // Comes first because the next line asks PageTraceInjection for its manager to set the
        // client id.
        PageTraceInjection.initialize(application, param.getUploader());
        PageTraceInjection.provideManager().getSettings().setClientId(AppUtils.getClientId());
    }
}
