/*
 * Copies a FirmwareDetail into its own fields at construction and adds one more, otaFile, that is
 * set later. Only otaFile has a setter. Strings and ints are copied by value, so later changes to
 * the source detail do not show up here.
 */
package com.galdarix.library.sumhttp.bean.vo;

import com.galdarix.library.sumhttp.bean.FirmwareDetail;

import java.io.File;

/**
 * A firmware package detail and the file it was downloaded to.
 */
public class FirmwareDetailVo {

    private String fwId;
    private String url;
    private String key;
    private String keyAlg;
    private int size;
    private String digest;
    private String digestAlg;
    private int packType;
    private int timeout;
    /**
     * Stays null until setOtaFile is called; the constructor does not set it.
     */
    private File otaFile;

    public String getFwId() {
        return fwId;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public int getSize() {
        return size;
    }

    public String getDigest() {
        return digest;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public int getPackType() {
        return packType;
    }

    public int getTimeout() {
        return timeout;
    }

    public File getOtaFile() {
        return otaFile;
    }

    public void setOtaFile(File otaFile) {
        this.otaFile = otaFile;
    }

    /**
     * Calls each getter of detail once, so detail must not be null; otaFile is the only field left
     * unset.
     */
    public FirmwareDetailVo(FirmwareDetail detail) {
        fwId = detail.getFwId();
        url = detail.getUrl();
        key = detail.getKey();
        keyAlg = detail.getKeyAlg();
        size = detail.getSize();
        digest = detail.getDigest();
        digestAlg = detail.getDigestAlg();
        packType = detail.getPackType();
        timeout = detail.getTimeout();
    }

    @Override
    public String toString() {
        // Prints all ten fields; otaFile shows through File.toString as its path, or null before
        // setOtaFile.
        return "FirmwareDetailVo{fwId=" + fwId + ", url=" + url + ", key=" + key + ", keyAlg=" + keyAlg + ", size=" + size + ", digest=" + digest + ", digestAlg=" + digestAlg + ", packType=" + packType + ", timeout=" + timeout + ", otaFile=" + otaFile + '}';
    }
}
