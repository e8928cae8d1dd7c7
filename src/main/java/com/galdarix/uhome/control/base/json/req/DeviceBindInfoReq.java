/*
 * Request for a device's binding information, carrying an IPv4 host address, port, share-port
 * flag, security and token strings and a String protocol on top of the inherited devId. The
 * setters store values without validation. The request name comes from protocol(), which is
 * unrelated to the protocol field.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

public class DeviceBindInfoReq extends BasicDeviceReq {
    @JSONField(name = "ip4hostAddress")
    private String ip4hostAddress;
    /**
     * An int value, not a boolean, serialized as "isSharePort".
     */
    @JSONField(name = "isSharePort")
    private int isSharePort;
    @JSONField(name = "port")
    private int port;
    /**
     * This String field is what getProtocol and setProtocol use. The protocol() override below
     * ignores it.
     */
    @JSONField(name = "protocol")
    private String protocol;
    @JSONField(name = "security")
    private String security;
    @JSONField(name = "token")
    private String token;

    public String getIp4hostAddress() {
        return this.ip4hostAddress;
    }

    public int getIsSharePort() {
        return this.isSharePort;
    }

    public int getPort() {
        return this.port;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public String getSecurity() {
        return this.security;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public String protocol() {
        // The fixed name here is "device_get_bind_info_req", which does not follow the class
        // name's word order.
        return "device_get_bind_info_req";
    }

    public void setIp4hostAddress(String ip4hostAddress) {
        this.ip4hostAddress = ip4hostAddress;
    }

    public void setIsSharePort(int isSharePort) {
        this.isSharePort = isSharePort;
    }

    /**
     * Any int is accepted, with no check that it falls in the valid TCP/UDP port range of 0 to
     * 65535.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Prints every field declared in this class, but not the inherited devId.
        return "DeviceBindInfoReq{ip4hostAddress='" + this.ip4hostAddress + '\'' + ", token='" + this.token + '\'' + ", port=" + this.port + ", security='" + this.security + '\'' + ", isSharePort=" + this.isSharePort + ", protocol='" + this.protocol + '\'' + '}';
    }
}
