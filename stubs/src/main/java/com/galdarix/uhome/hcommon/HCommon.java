package com.galdarix.uhome.hcommon;

import android.content.Context;

import com.galdarix.uhome.cam.HCManager;
import com.galdarix.uhome.cam.interfaces.HCAbstractCallback;
import com.galdarix.uhome.cam.model.HCResult;
import com.galdarix.uhome.cam.utils.EnvServiceUtil;
import com.galdarix.uhome.cam.utils.HCEnvironment;

/**
 * Stand-in for the camera and door-lock SDKs' common entry (not served): init keeps the context
 * and environment; initHsdk initializes both SDKs for the current user (it fails with code -1
 * before init) and answers both callbacks.
 */
public class HCommon {
    private static final HCommon INSTANCE = new HCommon();
    private volatile Context context;
    private volatile HCEnvironment environment;

    public static HCommon getInstance() {
        return INSTANCE;
    }

    public void init(Context context, HCEnvironment environment) {
        this.context = context;
        this.environment = environment;
    }

    public HCEnvironment getEnvironment() {
        return environment;
    }

    public void initHsdk(Context context, int mode, HCAbstractCallback camera, HCAbstractCallback door) {
        if (this.context == null) {
            HCResult notInited = new HCResult(-1, "HCommon.init has not run");
            camera.onFailure(notInited);
            door.onFailure(notInited);
            return;
        }
        String userId = EnvServiceUtil.getInstance().getUserId();
        HCManager.getInstance().markInited(userId);
        camera.onSuccess(userId);
        door.onSuccess(userId);
    }
}
