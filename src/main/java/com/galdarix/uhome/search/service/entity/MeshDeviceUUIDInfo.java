/*
 * Holds the description of one mesh device. The JSON library fills the fields tagged with keys
 * such as company_id and product_id, while the long product code, devUuid, typeId, name and
 * address are set through setters. After parsing, decodeProperties turns the Base64 company id and
 * reserved text into UTF-8 strings, and each call decodes the values as they stand at that moment.
 * equals, hashCode and toString all cover the same twelve fields, so two instances are equal only
 * when every field matches, decoded state included.
 */
package com.galdarix.uhome.search.service.entity;

import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

public final class MeshDeviceUUIDInfo {

    @JSONField(name = "company_id")
    private String mCompanyId;

    @JSONField(name = "product_id")
    private String mProductCode;

    @JSONField(name = "mac")
    private String mMac;

    @JSONField(name = "version")
    private int mVersion;

    @JSONField(name = "is_silence")
    private int mSilence;

    @JSONField(name = "bit_reserved")
    private int mBitReserved;

    @JSONField(name = "reserved")
    private String mReserved;

    /**
     * The next three fields are marked deserialize = false, so they are not read from the JSON and
     * stay null until their setters run.
     */
    @JSONField(deserialize = false)
    private String mLongProductCode;

    @JSONField(deserialize = false)
    private String devUuid;

    @JSONField(deserialize = false)
    private String typeId;

    /**
     * Has no JSONField annotation, unlike the fields above, and is set by the caller.
     */
    private String name;

    private String address;

    public String getAddress() {
        return address;
    }

    public int getBitReserved() {
        return mBitReserved;
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    public String getDevUuid() {
        return devUuid;
    }

    /**
     * Not stored: it is worked out from address on every call, so it follows any later setAddress.
     */
    public String getDeviceId() {
        return SDKUtils.trimDeviceId(address);
    }

    public String getLongProductCode() {
        return mLongProductCode;
    }

    public String getMac() {
        return mMac;
    }

    public String getName() {
        return name;
    }

    public String getProductCode() {
        return mProductCode;
    }

    public String getReserved() {
        return mReserved;
    }

    public int getSilence() {
        return mSilence;
    }

    public String getTypeId() {
        return typeId;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Null or blank input comes back unchanged. Otherwise the text is decoded as standard Base64
     * and read as UTF-8. If decoding throws, the error is logged and the original text is
     * returned, so a value that is not Base64 passes through as is and the caller never gets an
     * exception.
     */
    private String decodeProperty(String content) {
        if (StringUtil.isNullOrBlank(content)) return content;
        try {
            byte[] decodeContent = Base64.decode(content, Base64.DEFAULT);
            return new String(decodeContent, StandardCharsets.UTF_8);
        } catch (Exception e) {
            uSDKLogger.e("Decode content: %s error", content, e.getMessage());
            return content;
        }
    }

    /**
     * Only the company id and reserved text are decoded. The product id and mac keep their parsed
     * form.
     */
    public void decodeProperties() {
        setCompanyId(decodeProperty(mCompanyId));
        setReserved(decodeProperty(mReserved));
    }

    /**
     * Compares by exact class, then by every field. An instance compared before decodeProperties
     * runs will differ from the same data compared after it.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || MeshDeviceUUIDInfo.class != object.getClass()) {
            return false;
        }

        MeshDeviceUUIDInfo that = (MeshDeviceUUIDInfo) object;
        return mVersion == that.mVersion &&
                mSilence == that.mSilence &&
                mBitReserved == that.mBitReserved &&
                Objects.equals(mCompanyId, that.mCompanyId) &&
                Objects.equals(mProductCode, that.mProductCode) &&
                Objects.equals(mMac, that.mMac) &&
                Objects.equals(mReserved, that.mReserved) &&
                Objects.equals(mLongProductCode, that.mLongProductCode) &&
                Objects.equals(devUuid, that.devUuid) &&
                Objects.equals(typeId, that.typeId) &&
                Objects.equals(name, that.name) &&
                Objects.equals(address, that.address);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so the two must change together to keep equal objects
        // hashing alike.
        return Objects.hash(mCompanyId,
                mProductCode,
                mMac,
                mVersion,
                mSilence,
                mBitReserved,
                mReserved,
                mLongProductCode,
                devUuid,
                typeId,
                name,
                address);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBitReserved(int bitReserved) {
        this.mBitReserved = bitReserved;
    }

    public void setCompanyId(String companyId) {
        this.mCompanyId = companyId;
    }

    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }

    public void setLongProductCode(String longProductCode) {
        this.mLongProductCode = longProductCode;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The JSON library takes a property's name from its setter and does not see mProductCode's, so
    // the setter names the key.
    @JSONField(name = "product_id")
    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }

    public void setReserved(String reserved) {
        this.mReserved = reserved;
    }

    public void setSilence(int silence) {
        this.mSilence = silence;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    @Override
    public String toString() {
        return "MeshDeviceUUIDInfo{" +
                "mCompanyId='" + mCompanyId + '\'' +
                ", mProductCode='" + mProductCode + '\'' +
                ", mMac='" + mMac + '\'' +
                ", mVersion=" + mVersion +
                ", mSilence=" + mSilence +
                ", mBitReserved=" + mBitReserved +
                ", mReserved='" + mReserved + '\'' +
                ", mLongProductCode='" + mLongProductCode + '\'' +
                ", devUuid='" + devUuid + '\'' +
                ", typeId='" + typeId + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
