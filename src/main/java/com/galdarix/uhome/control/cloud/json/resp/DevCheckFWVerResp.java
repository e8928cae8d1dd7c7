/*
 * Response that holds an error number, a model string, a version string and a nested firmware
 * description. Each field is filled from the JSON key in its @JSONField annotation. The firmware
 * description lives in the inner class Firmware, which holds version, description, digest and
 * digest algorithm, size, URL, key and key algorithm, and timeout. The class extends no base type
 * and has no toString, so it prints with the default identity format.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Desc:<br/> Dev Check Firware Version Resp
 */
public class DevCheckFWVerResp{

    /**
     * The error number is a plain int here; this class does not check it.
     */
    @JSONField(name = "errNo")
    public int errNo;

    @JSONField(name = "model")
    public String model;

    /**
     * This "vers" sits on the outer object and is separate from Firmware.vers, which is read from
     * the same key name inside the nested "firmware" object.
     */
    @JSONField(name = "vers")
    public String vers;

    /**
     * It holds the object found under the "firmware" key.
     */
    @JSONField(name = "firmware")
    public Firmware firmware;

    public int getErrNo() {
        return errNo;
    }

    public String getModel() {
        return model;
    }

    public String getVers() {
        return vers;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVers(String vers) {
        this.vers = vers;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    /**
     * This is an inner (non-static) class, so building one in Java code needs an enclosing
     * DevCheckFWVerResp instance.
     */
    public class Firmware {

        @JSONField(name = "vers")
        public String vers;

        @JSONField(name = "desc")
        public String desc;

        /**
         * The algorithm name and the digest value are kept as two separate strings; nothing here
         * checks that they match or are present.
         */
        @JSONField(name = "digestAlg")
        public String digestAlg;

        @JSONField(name = "digest")
        public String digest;

        /**
         * Because size is an int, it cannot go above 2147483647.
         */
        @JSONField(name = "size")
        public int size;

        @JSONField(name = "url")
        public String url;

        /**
         * The key and its algorithm name are kept as plain strings, exactly as received.
         */
        @JSONField(name = "key")
        public String key;

        @JSONField(name = "keyAlg")
        public String keyAlg;

        /**
         * This firmware-level timeout is separate from any timeout on the outer response; no unit
         * is fixed here.
         */
        @JSONField(name = "timeout")
        public int timeout;

        public String getVers() {
            return vers;
        }

        public String getDesc() {
            return desc;
        }

        public String getDigestAlg() {
            return digestAlg;
        }

        public String getDigest() {
            return digest;
        }

        public int getSize() {
            return size;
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

        public int getTimeout() {
            return timeout;
        }

        public void setVers(String vers) {
            this.vers = vers;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setDigestAlg(String digestAlg) {
            this.digestAlg = digestAlg;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setKeyAlg(String keyAlg) {
            this.keyAlg = keyAlg;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }
    }
}
