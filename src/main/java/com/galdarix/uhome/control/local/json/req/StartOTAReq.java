/*
 * Builds a request, sent under the protocol name "module_start_ota_req", to begin a module
 * upgrade. It names the module, the upgrade file path, an ip and port, and a security version. Its
 * timeout stays on the object but is flagged not to be serialized, so it never reaches the JSON
 * output, while toString still prints it alongside the other fields.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class StartOTAReq extends BasicDeviceReq {
    @JSONField(name = "module")
    private String module;
    /**
     * serialize = false keeps this value out of the JSON output, so getTimeout is the only way to
     * read it; removing the flag would add a "timeout" key to the request.
     */
    @JSONField(name = "timeout", serialize = false)
    private int timeout;
    @JSONField(name = "otaFilePath")
    private String otaFilePath;

    /**
     * ip and port are set independently; port is an int and stays 0 until setPort is called.
     */
    @JSONField(name = "ip")
    private String ip;

    @JSONField(name = "port")
    private int port;

    @JSONField(name = "securityVersion")
    private String securityVersion;


    public String getIp() {
        return ip;
    }

    public String getModule() {
        return module;
    }

    public String getOtaFilePath() {
        return otaFilePath;
    }

    public int getPort() {
        return port;
    }

    public String getSecurityVersion() {
        return securityVersion;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String protocol() {
        return "module_start_ota_req";
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setOtaFilePath(String otaFilePath) {
        this.otaFilePath = otaFilePath;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSecurityVersion(String securityVersion) {
        this.securityVersion = securityVersion;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Unlike EndDeviceBleOtaReq, this text leaves out the inherited device id and serial number.
     */
    @Override
    public String toString() {
        return "StartOTAReq{" +
                "module='" + module + '\'' +
                ", timeout=" + timeout +
                ", otaFilePath='" + otaFilePath + '\'' +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", securityVersion='" + securityVersion + '\'' +
                '}';
    }
}
