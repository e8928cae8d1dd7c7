/*
 * Holds what is known about a discovered slave device: type id, product code, discovery method,
 * network type and address, plus a serial number, bind code and temporary id. Equality and hashing
 * rest only on the first five of these. Records for the same device therefore compare equal even
 * when sn, bindCode or deviceTempId differ. SlaveBindDTO builds its own equality on top of this
 * comparison.
 */
package com.galdarix.uhome.usdk.base.json.dto;

import java.util.Objects;

public class SlaveInfoDTO {

    /**
     * Primitive, so it reads 0 until set; it takes no part in equals or hashCode.
     */
    private int sn;

    private String mTypeId;

    private String mProductCode;

    private String mDiscoverMethod;

    private String mNetType;

    private String mNetAddr;

    /**
     * Along with deviceTempId below, it appears in toString but is left out of equals and
     * hashCode.
     */
    private String bindCode;
    private String deviceTempId;

    public String getTypeId() {
        return mTypeId;
    }

    public void setTypeId(String mTypeId) {
        this.mTypeId = mTypeId;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }

    public String getDiscoverMethod() {
        return mDiscoverMethod;
    }

    public void setDiscoverMethod(String mDiscoverMethod) {
        this.mDiscoverMethod = mDiscoverMethod;
    }

    public String getNetType() {
        return mNetType;
    }

    public void setNetType(String mNetType) {
        this.mNetType = mNetType;
    }

    public String getNetAddr() {
        return mNetAddr;
    }

    public void setNetAddr(String mNetAddr) {
        this.mNetAddr = mNetAddr;
    }

    public String getBindCode() {
        return bindCode;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public String getDeviceTempId() {
        return deviceTempId;
    }

    public void setDeviceTempId(String deviceTempId) {
        this.deviceTempId = deviceTempId;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing exact classes keeps equals symmetric with the SlaveBindDTO override, which
        // also checks getClass.
        if (obj == null || getClass() != obj.getClass()) return false;
        SlaveInfoDTO that = (SlaveInfoDTO) obj;
        return Objects.equals(mTypeId, that.mTypeId) &&
                Objects.equals(mProductCode, that.mProductCode) &&
                Objects.equals(mDiscoverMethod, that.mDiscoverMethod) &&
                Objects.equals(mNetType, that.mNetType) &&
                Objects.equals(mNetAddr, that.mNetAddr);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields equals compares, as the equals/hashCode contract
        // requires; Objects.hash accepts null elements.
        return Objects.hash(mTypeId, mProductCode, mDiscoverMethod, mNetType, mNetAddr);
    }

    @Override
    public String toString() {
        // Unlike equals, the text form includes sn, bindCode and deviceTempId, which helps when
        // telling apart records that compare equal.
        return "SlaveInfoDTO{" +
                "sn=" + sn +
                ", mTypeId='" + mTypeId + '\'' +
                ", mProductCode='" + mProductCode + '\'' +
                ", mDiscoverMethod='" + mDiscoverMethod + '\'' +
                ", mNetType='" + mNetType + '\'' +
                ", mNetAddr='" + mNetAddr + '\'' +
                ", bindCode='" + bindCode + '\'' +
                ", deviceTempId='" + deviceTempId + '\'' +
                '}';
    }
}
