/*
 * Request message for a second form of BLE OTA start. It names the target through a BLE device id,
 * a module, a trace id and a timeout, and describes the firmware through an id, a source code, a
 * digest with its algorithm name, a size and a file path. Unlike StartDeviceBleOtaReq it has no
 * key or token fields. All values are set through setters after the empty constructor, and
 * protocol() returns a tag distinct from that of the first form.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class StartDeviceBleOtaV2Req extends BasicDeviceReq {


    @JSONField(name = "bleDevId")
    private String bleDevId;

    @JSONField(name = "module")
    private String module;

    @JSONField(name = "traceId")
    private String traceId;


    @JSONField(name = "fwId")
    private String fwId;//固件版本号


    /**
     * The firmware source is an int code, and its values are not interpreted here.
     */
    @JSONField(name = "fwSrc")
    private int fwSrc;

    /**
     * digestAlg and digest are stored only as text; nothing here computes the digest or checks it
     * against the file.
     */
    @JSONField(name = "digestAlg")
    private String digestAlg;

    @JSONField(name = "digest")
    private String digest;

    /**
     * The size is an int, so it cannot hold values above Integer.MAX_VALUE.
     */
    @JSONField(name = "size")
    private int size;

    @JSONField(name = "otaFilePath")
    private String otaFilePath;


    /**
     * The timeout defaults to 0 when it is not set.
     */
    @JSONField(name = "timeout")
    private int timeout;


    public StartDeviceBleOtaV2Req() {
    }


    public String getBleDevId() {
        return bleDevId;
    }


    public String getDigest() {
        return digest;
    }

    public String getDigestAlg() {
        return digestAlg;
    }

    public String getFwId() {
        return fwId;
    }

    public int getFwSrc() {
        return fwSrc;
    }

    public String getModule() {
        return module;
    }

    public String getOtaFilePath() {
        return otaFilePath;
    }

    public int getSize() {
        return size;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    @Override
    public String protocol() {
        return "start_device_ble_ota_v2_req";
    }


    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }


    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDigestAlg(String digestAlg) {
        this.digestAlg = digestAlg;
    }

    public void setFwId(String fwId) {
        this.fwId = fwId;
    }

    public void setFwSrc(int fwSrc) {
        this.fwSrc = fwSrc;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOtaFilePath(String otaFilePath) {
        this.otaFilePath = otaFilePath;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        // Begins with the inherited devId; unset strings print as null.
        return "StartDeviceBleOtaV2Req{" +
                "devId='" + devId + '\'' +
                ", bleDevId='" + bleDevId + '\'' +
                ", module='" + module + '\'' +
                ", traceId='" + traceId + '\'' +
                ", fwId='" + fwId + '\'' +
                ", fwSrc='" + fwSrc + '\'' +
                ", timeout=" + timeout +
                ", digest=" + digest +
                ", digestAlg='" + digestAlg + '\'' +
                ", size=" + size +
                ", otaFilePath='" + otaFilePath + '\'' +
                '}';
    }
}
