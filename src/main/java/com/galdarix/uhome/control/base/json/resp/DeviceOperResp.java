package com.galdarix.uhome.control.base.json.resp;

import com.galdarix.library.json.JSON;
import com.galdarix.library.json.annotation.JSONField;

import java.util.List;

/**
 * Reply to a device operation. Besides the trace code and span it carries the big data frame,
 * the extended TLV info of the reply and, for a cloud resource operation, the p2p channel to
 * connect to (addr, port, channelId, password).
 */
public class DeviceOperResp extends BasicOpResp {

    @JSONField(name = "invalidCode")
    private String invalidCode;

    @JSONField(name = "code")
    private String code;

    @JSONField(name = "span")
    private String span;

    @JSONField(name = "bigData")
    private String bigData;

    @JSONField(name = "extendTLVInfo")
    private String extendTLVInfo;

    @JSONField(name = "addr")
    private String addr;

    @JSONField(name = "port")
    private int port;

    @JSONField(name = "channelId")
    private String channelId;

    @JSONField(name = "password")
    private String password;

    /**
     * Parses the extended TLV info of a reply; null when the text is not such a JSON object.
     */
    public static ExtendTLVInfo parseExtendTlvInfo(String json) {
        try {
            return JSON.parseObject(json, ExtendTLVInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getInvalidCode() {
        return invalidCode;
    }

    public void setInvalidCode(String invalidCode) {
        this.invalidCode = invalidCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSpan() {
        return span;
    }

    public void setSpan(String span) {
        this.span = span;
    }

    public String getBigData() {
        return bigData;
    }

    public void setBigData(String bigData) {
        this.bigData = bigData;
    }

    public String getExtendTLVInfo() {
        return extendTLVInfo;
    }

    public void setExtendTLVInfo(String extendTLVInfo) {
        this.extendTLVInfo = extendTLVInfo;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "DeviceOperResp{" +
                super.toString() +
                ", invalidCode='" + invalidCode + '\'' +
                ", code='" + code + '\'' +
                ", span='" + span + '\'' +
                ", extendTLVInfo='" + extendTLVInfo + '\'' +
                '}';
    }

    /**
     * Extended TLV info of an operation reply: result lists what the device did not accept, so
     * an empty result means the whole operation was taken.
     */
    public static class ExtendTLVInfo {
        @JSONField(name = "result")
        private List<Object> result;

        public List<Object> getResult() {
            return result;
        }

        public void setResult(List<Object> result) {
            this.result = result;
        }
    }
}
