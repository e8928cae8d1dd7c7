/*
 * Initializes the storage component with a fixed password and the Rust switch read from
 * DisasterRecoveryManager, bracketed by startInit and a STORAGE success report.
 */
package com.galdarix.uhome.uplus.kit.upluskit.upstorage;

import android.app.Application;

import com.galdarix.uhome.uplus.kit.upluskit.UPlusKitEnvironment;
import com.galdarix.uhome.uplus.kit.upluskit.base.UPlusKitInit;
import com.galdarix.uhome.uplus.kit.upluskit.helper.DisasterRecoveryManager;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

/**
 * <p>存储初始化</p>
 *
 */
public class UPlusKitStorageInit implements UPlusKitInit<UPlusKitStorageParam> {

    public static final String INIT_KEY = "up_storage";

    private static final String STORAGE_PASSWORD = "<STORAGE_PASSWORD>";

    @Override
    public void init(Application application, UPlusKitEnvironment env, UPlusKitStorageParam param) {
        // 开始初始化
        DisasterRecoveryManager.getInstance().startInit(application);

        boolean isRustStorageEnabled = DisasterRecoveryManager.isRustComponentEnabled(application, "isRustStorage");
        UpStorageInjection.INSTANCE.initialize(
                application,
                STORAGE_PASSWORD,
                isRustStorageEnabled
        );

        // 组件初始化成功
        DisasterRecoveryManager.getInstance().setComponentInitSuccess(application, DisasterRecoveryManager.ComponentType.STORAGE);
    }
}
