/*
 * Holds one firmware package's description as parsed from JSON: an id, a download URL, a key with
 * its algorithm name, a size, a digest with its algorithm name, a pack type and a timeout. All
 * fields are plain values behind getters and setters; nothing in this class checks or uses them.
 */
package com.galdarix.library.sumhttp.bean;

import com.galdarix.library.json.annotation.JSONField;

/**
 * A firmware package: where to download it, how it is encrypted and signed, and how long an upgrade may take (minutes).
 */
public class FirmwareDetail {

    @JSONField(name = "fwId")
    private String fwId;
    @JSONField(name = "url")
    private String url;
    /**
     * Read together with keyAlg, which names the algorithm this key is for.
     */
    @JSONField(name = "key")
    private String key;
    @JSONField(name = "keyAlg")
    private String keyAlg;
    /**
     * An int, so sizes above Integer.MAX_VALUE, about 2 GiB, cannot be held.
     */
    @JSONField(name = "size")
    private int size;
    /**
     * Read together with digestAlg, which names the algorithm behind this value.
     */
    @JSONField(name = "digest")
    private String digest;
    @JSONField(name = "digestAlg")
    private String digestAlg;
    /**
     * Kept as a raw int; its meaning is not interpreted here.
     */
    @JSONField(name = "packType")
    private int packType;
    @JSONField(name = "timeout")
    private int timeout;

    public String getFwId() {
        return fwId;
    }

    public void setFwId(String fwId) {
        this.fwId = fwId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public int getPackType() {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "FirmwareDetail{fwId=" + fwId + ", url=" + url + ", key=" + key + ", keyAlg=" + keyAlg + ", size=" + size + ", digest=" + digest + ", digestAlg=" + digestAlg + ", packType=" + packType + ", timeout=" + timeout + '}';
    }
}
