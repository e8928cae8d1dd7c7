/*
 * Collects the parameters for starting an upgrade on a Bluetooth device. These are the device
 * identifiers, the protocol and security strings, the key with its algorithm and length, the
 * firmware id and source, the digest and its algorithm, the data format, the target file path, and
 * the session, resume, element address, mode and byte size values. It is a plain holder with
 * public fields, getters and setters, and it does no cross-field checks. Unset strings stay null
 * and unset numbers stay zero, so a reader cannot tell an explicit zero from a value that was
 * never set.
 */
package app.ota;

public class BleOtaStartReqDto {
    public String devId, bleDevId, protocol, securityKey, key, keyAlg, traceId, fwId, digestAlg, digest, dataFormat, targetFile;
    /**
     * These are plain int fields that default to zero. otaResume is kept as an int, not a boolean.
     */
    public int fwSrc, session, keyLen, otaResume, elementAddr, otaMode;
    /**
     * Held as a long, while BleOtaInfoDto.getSize returns an int, so copying that value in widens
     * it without loss.
     */
    public long size;

    public String getBleDevId() {
        return bleDevId;
    }

    public void setFwSrc(int fwSrc) {
        this.fwSrc = fwSrc;
    }

    public String getDevId() {
        return devId;
    }

    public void setKeyLen(int keyLen) {
        this.keyLen = keyLen;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public void setTargetFile(String targetFile) {
        this.targetFile = targetFile;
    }

    public int getKeyLen() {
        return keyLen;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public int getSession() {
        return session;
    }

    public long getSize() {
        return size;
    }

    public String getTargetFile() {
        return targetFile;
    }

    public int getOtaMode() {
        return otaMode;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * Prints fwSrc inside quotes even though it is an int, and prints otaResume under the label
     * isOtaResume, so anything that reads this log text must expect those forms.
     */
    @Override
    public String toString() {
        return "BleOtaStartReqDto{" +
                "devId='" + devId + '\'' +
                ", bleDevId='" + bleDevId + '\'' +
                ", session=" + session +
                ", targetFile='" + targetFile + '\'' +
                ", protocol='" + protocol + '\'' +
                ", securityKey='" + securityKey + '\'' +
                ", key='" + key + '\'' +
                ", keyLen=" + keyLen +
                ", keyAlg='" + keyAlg + '\'' +
                ", isOtaResume=" + otaResume +
                ", elementAddr=" + elementAddr +
                ", traceId='" + traceId + '\'' +
                ", fwId='" + fwId + '\'' +
                ", fwSrc='" + fwSrc + '\'' +
                ", digestAlg='" + digestAlg + '\'' +
                ", digest='" + digest + '\'' +
                ", dataFormat='" + dataFormat + '\'' +
                ", size=" + size +
                '}';
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getDigest() {
        return digest;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public void setFwId(String fwId) {
        this.fwId = fwId;
    }

    public String getFwId() {
        return fwId;
    }

    public int getFwSrc() {
        return fwSrc;
    }

    public int getOtaResume() {
        return otaResume;
    }

    public String getKey() {
        return key;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setOtaResume(int otaResume) {
        this.otaResume = otaResume;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public void setOtaMode(int otaMode) {
        this.otaMode = otaMode;
    }

    /**
     * Accepts any long, including negative values, and nothing here ties size to the file named by
     * targetFile.
     */
    public void setSize(long size) {
        this.size = size;
    }
}
