/*
 * Builds a request, sent under the protocol name "device_start_board_fota_req", that carries an
 * upgrade package location with its size, key, digest, their algorithm names and two timeouts.
 * Callers fill it through the setters or, for all fields but traceId, by writing the public fields
 * directly. The JSONField names fix the keys used when it becomes JSON, and the device identity
 * fields come from BasicDeviceReq.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class BoardFOTAReq extends BasicDeviceReq {
    @JSONField(name = "timeout")
    public int timeout;
    /**
     * Held in url but written and read under the JSON key "upgradePackageURL", so renaming the
     * field does not change the wire format.
     */
    @JSONField(name = "upgradePackageURL")
    public String url;
    /**
     * Unlike the other fields this one is private, so it can only be reached through getTraceId
     * and setTraceId.
     */
    @JSONField(name = "traceId")
    private String traceId;
    @JSONField(name = "size")
    public int size;
    @JSONField(name = "key")
    public String key;
    @JSONField(name = "keyAlg")
    public String keyAlg;
    /**
     * Kept apart from timeout; each value goes into the message under its own key.
     */
    @JSONField(name = "fotaTimeout")
    public int fotaTimeout;
    @JSONField(name = "digest")
    public String digest;
    @JSONField(name = "digestAlg")
    public String digestAlg;

    public int getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getSize() {
        return size;
    }

    public String getKey() {
        return key;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public int getFotaTimeout() {
        return fotaTimeout;
    }

    public String getDigest() {
        return digest;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    /**
     * The string returned here names the message type this object represents, which is how it is
     * told apart from the other requests.
     */
    @Override
    public String protocol() {
        return "device_start_board_fota_req";
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public void setFotaTimeout(int fotaTimeout) {
        this.fotaTimeout = fotaTimeout;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }
}
