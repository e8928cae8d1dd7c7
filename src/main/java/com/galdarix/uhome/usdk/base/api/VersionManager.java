/*
 * Holds the SDK type, name, version and release date, which are set together through init() on a
 * single lazily created instance. The static block logs the base version once, when the class is
 * initialized. Until init runs, the type is 0 and the strings are null, so isInt and isSmartDevice
 * both return false.
 */
package com.galdarix.uhome.usdk.base.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.BuildConfigUtil;

/**
 * @Desc 版本管理类
 */
public class VersionManager {

    private static final int SDK_TYPE_PHONE = 1;
    private static final int SDK_TYPE_SMART_DEVICE = 2;
    private static final int SDK_TYPE_PHONE_GEA = 3;
    private static final int SDK_TYPE_SMART_DEVICE_GEA = 4;

    static {
        uSDKLogger.i("Base version is %s_%s", BuildConfigUtil.baseVersion(), BuildConfigUtil.baseReleaseDate());
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates exactly one instance.
     */
    private static final class SingletonFactory {
        private static final VersionManager sInstance = new VersionManager();
    }

    public static VersionManager getInstance() {
        return SingletonFactory.sInstance;
    }

    private String mSDKTypeName;
    private String mSDKTypeVersion;
    private String mSDKReleaseDate;
    private int mCurrentType;

    private VersionManager() {
    }

    public String getSDKTypeName() {
        return mSDKTypeName;
    }

    private void setSDKTypeName(String name) {
        this.mSDKTypeName = name;
    }

    public String getSDKVersion() {
        return mSDKTypeVersion;
    }

    private void setSDKVersion(String version) {
        this.mSDKTypeVersion = version;
    }

    public String getSDKReleaseDate() {
        return mSDKReleaseDate;
    }

    private void setSDKReleaseDate(String releaseDate) {
        this.mSDKReleaseDate = releaseDate;
    }

    public int getSDKType() {
        return mCurrentType;
    }

    private void setSDKType(int type) {
        this.mCurrentType = type;
    }

    /**
     * Not synchronized, and each call overwrites all four values.
     */
    public void init(int type, String name, String version, String releaseDate) {
        setSDKType(type);
        setSDKTypeName(name);
        setSDKVersion(version);
        setSDKReleaseDate(releaseDate);
    }

    /**
     * True only for types 3 and 4.
     */
    public boolean isInt() {
        return mCurrentType == SDK_TYPE_PHONE_GEA || mCurrentType == SDK_TYPE_SMART_DEVICE_GEA;
    }

    /**
     * True for types 2 and 4, so type 4 also satisfies isInt.
     */
    public boolean isSmartDevice() {
        return mCurrentType == SDK_TYPE_SMART_DEVICE || mCurrentType == SDK_TYPE_SMART_DEVICE_GEA;
    }
}
