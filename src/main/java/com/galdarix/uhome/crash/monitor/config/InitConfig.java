/*
 * Holds fourteen crash-report switches and carries them between processes as a Parcelable.
 * writeToParcel packs the flags into one boolean array in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back by index in that same order. The getters
 * and setters only read or store a single flag.
 */
package com.galdarix.uhome.crash.monitor.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 崩溃上报的内部配置：各项采集开关，默认全部打开。跨进程时随 ToolsInterface.configure 传递。
 */
public class InitConfig implements Parcelable {
    /**
     * Every flag starts true, so a config made with the no-arg constructor turns each collection
     * on until a setter clears it.
     */
    private boolean reportCrash = true;
    private boolean javaLogcat = true;
    private boolean javaDumpNetworkInfo = true;
    private boolean nativeLogcat = true;
    private boolean nativeDumpNetwork = true;
    private boolean nativeDumpAllThreads = true;
    private boolean nativeDumpMap = true;
    private boolean oomLogcat = true;
    private boolean oomAllThreadStack = true;
    private boolean customDeviceInfo = true;
    private boolean customTopTaskInfo = true;
    private boolean customUserInfo = true;
    private boolean reportUserInfo = true;
    private boolean uploadRelatedLog = true;

    public InitConfig() {
    }

    protected InitConfig(Parcel in) {
        // The size must match the number of flags written. Android's readBooleanArray throws when
        // the parcel's array length differs, so adding a flag means growing this size and the
        // array in writeToParcel together.
        boolean[] values = new boolean[14];
        in.readBooleanArray(values);
        // Indexes follow the write order in writeToParcel: index 0 is reportCrash and index 13 is
        // uploadRelatedLog. Reordering only one side silently swaps flags rather than failing.
        reportCrash = values[0];
        javaLogcat = values[1];
        javaDumpNetworkInfo = values[2];
        nativeLogcat = values[3];
        nativeDumpNetwork = values[4];
        nativeDumpAllThreads = values[5];
        nativeDumpMap = values[6];
        oomLogcat = values[7];
        oomAllThreadStack = values[8];
        customDeviceInfo = values[9];
        customTopTaskInfo = values[10];
        customUserInfo = values[11];
        reportUserInfo = values[12];
        uploadRelatedLog = values[13];
    }

    /**
     * Android's Parcel code looks up this public static CREATOR field to rebuild the config on the
     * receiving side.
     */
    public static final Creator<InitConfig> CREATOR = new Creator<InitConfig>() {
        @Override
        public InitConfig createFromParcel(Parcel in) {
            return new InitConfig(in);
        }

        @Override
        public InitConfig[] newArray(int size) {
            return new InitConfig[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This array order is the wire layout the Parcel constructor reads back by index. The
        // flags argument is not used.
        dest.writeBooleanArray(new boolean[]{reportCrash, javaLogcat, javaDumpNetworkInfo, nativeLogcat,
                nativeDumpNetwork, nativeDumpAllThreads, nativeDumpMap, oomLogcat, oomAllThreadStack,
                customDeviceInfo, customTopTaskInfo, customUserInfo, reportUserInfo, uploadRelatedLog});
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only booleans and no file descriptors.
        return 0;
    }

    public boolean getReportCrash() {
        return reportCrash;
    }

    public void setReportCrash(boolean reportCrash) {
        this.reportCrash = reportCrash;
    }

    public boolean getJavaLogcat() {
        return javaLogcat;
    }

    public void setJavaLogcat(boolean javaLogcat) {
        this.javaLogcat = javaLogcat;
    }

    public boolean getJavaDumpNetworkInfo() {
        return javaDumpNetworkInfo;
    }

    public void setJavaDumpNetworkInfo(boolean javaDumpNetworkInfo) {
        this.javaDumpNetworkInfo = javaDumpNetworkInfo;
    }

    public boolean getNativeLogcat() {
        return nativeLogcat;
    }

    public void setNativeLogcat(boolean nativeLogcat) {
        this.nativeLogcat = nativeLogcat;
    }

    public boolean getNativeDumpNetwork() {
        return nativeDumpNetwork;
    }

    public void setNativeDumpNetwork(boolean nativeDumpNetwork) {
        this.nativeDumpNetwork = nativeDumpNetwork;
    }

    public boolean getNativeDumpAllThreads() {
        return nativeDumpAllThreads;
    }

    public void setNativeDumpAllThreads(boolean nativeDumpAllThreads) {
        this.nativeDumpAllThreads = nativeDumpAllThreads;
    }

    public boolean getNativeDumpMap() {
        return nativeDumpMap;
    }

    public void setNativeDumpMap(boolean nativeDumpMap) {
        this.nativeDumpMap = nativeDumpMap;
    }

    public boolean getOomLogcat() {
        return oomLogcat;
    }

    public void setOomLogcat(boolean oomLogcat) {
        this.oomLogcat = oomLogcat;
    }

    public boolean getOomAllThreadStack() {
        return oomAllThreadStack;
    }

    public void setOomAllThreadStack(boolean oomAllThreadStack) {
        this.oomAllThreadStack = oomAllThreadStack;
    }

    public boolean getCustomDeviceInfo() {
        return customDeviceInfo;
    }

    public void setCustomDeviceInfo(boolean customDeviceInfo) {
        this.customDeviceInfo = customDeviceInfo;
    }

    public boolean getCustomTopTaskInfo() {
        return customTopTaskInfo;
    }

    public void setCustomTopTaskInfo(boolean customTopTaskInfo) {
        this.customTopTaskInfo = customTopTaskInfo;
    }

    public boolean getCustomUserInfo() {
        return customUserInfo;
    }

    public void setCustomUserInfo(boolean customUserInfo) {
        this.customUserInfo = customUserInfo;
    }

    public boolean getReportUserInfo() {
        return reportUserInfo;
    }

    public void setReportUserInfo(boolean reportUserInfo) {
        this.reportUserInfo = reportUserInfo;
    }

    public boolean getUploadRelatedLog() {
        return uploadRelatedLog;
    }

    public void setUploadRelatedLog(boolean uploadRelatedLog) {
        this.uploadRelatedLog = uploadRelatedLog;
    }
}
