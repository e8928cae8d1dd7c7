package com.galdarix.uhome.uplus.plugin.upsignrequestplugin.impl;

import android.content.Context;

import com.galdarix.uhome.upbase.util.AppUtils;
import com.galdarix.uhome.uplus.plugin.upsignrequestplugin.SignRequestManager;

/**
 * The app's own id (from its metadata) signs the requests.
 */
public class UpSignRequestImpl implements SignRequestManager.SignRequestProvider {
    @Override
    public String getAppId(Context context) {
        return context == null ? AppUtils.getAppId() : AppUtils.getAppId(context);
    }
}
