/*
 * Lazily created singleton using the holder-class idiom, storing one privacy-agreed flag. The flag
 * starts false and can only be set to true.
 */
package com.galdarix.uhome.uplus.kit.upluskit;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UPlusKit 的全局状态：用户是否已同意隐私协议。
 */
public final class UplusKitConfig {

    /**
     * AtomicBoolean, so a set on one thread is visible to readers on others. No method turns it
     * back to false.
     */
    private final AtomicBoolean privacyAgreed = new AtomicBoolean(false);

    private UplusKitConfig() {
    }

    private static final class Singleton {
        private static final UplusKitConfig INSTANCE = new UplusKitConfig();
    }

    public static UplusKitConfig getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * 用户同意隐私协议后调用。
     */
    public void onPrivacyAgree() {
        privacyAgreed.set(true);
    }

    public boolean isPrivacyAgreed() {
        return privacyAgreed.get();
    }
}
