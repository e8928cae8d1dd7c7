package com.galdarix.uhome.cam;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the camera SDK's manager (the camera SDK is not served): remembers for which
 * product keys and users the SDK was initialized (HCommon.initHsdk initializes it).
 */
public class HCManager {
    private static final HCManager INSTANCE = new HCManager();
    private final Set<String> inited = ConcurrentHashMap.newKeySet();

    public static HCManager getInstance() {
        return INSTANCE;
    }

    public boolean isSdkInited(String productKey, String userId) {
        return inited.contains(userId) || inited.contains(productKey + "/" + userId);
    }

    /** Marks the SDK initialized for every product of the user. */
    public void markInited(String userId) {
        inited.add(userId);
    }
}
