/*
 * Response that extends BasicDeviceResp with a single field holding an encrypted value as a Base64
 * string.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.resp.BasicDeviceResp;

public class DeviceEncryptDataResp extends BasicDeviceResp {
    /**
     * The string is kept as received; no decoding or decryption happens in this class.
     */
    @JSONField(name = "encryptedBase64String")
    private String encryptedBase64String;

    public String getEncryptedBase64String() {
        return encryptedBase64String;
    }

    public void setEncryptedBase64String(String encryptedBase64String) {
        this.encryptedBase64String = encryptedBase64String;
    }

    @Override
    public String toString() {
        // It prints only this class's field, not anything inherited from BasicDeviceResp.
        return "DeviceEncryptDataResp{" +
                "encryptedBase64String='" + encryptedBase64String + '\'' +
                '}';
    }
}
