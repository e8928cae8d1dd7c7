/*
 * Carries mesh gateway settings under the device_set_gateway_req request name: gateway address and
 * ports, an IPv4 host address, security and network protocol versions, the platform device id and
 * a token. Every setter stores its value unchecked. String fields stay null and int ports stay 0
 * until they are set.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;

/**
 * 设置MeshGW网关参数
 * <p/>
 * 使用 protocol 值为 'device_set_gateway_req'
 */
public class DeviceSetGatewayReq extends BasicDeviceReq{

    /**
     * 逻辑模块类型
     */
    @JSONField(name = "module")
    private String module;

    /**
     * 设备mesh网关
     */
    @JSONField(name = "gateway")
    private String gateway;

	/**
	 * 物联网平台分配的设备id
	 */
	@JSONField(name = "uplusId")
	private String uplusId;

    /**
     * 设备mesh端口
     */
    @JSONField(name = "gatewayport")
    private int gatewayport;

    /**
     * mesh配网的ipv4地址
     */
    @JSONField(name = "ip4hostaddress")
    private String ip4hostaddress;

    /**
     * 设备tcp端口
     */
    @JSONField(name = "port")
    private int port;

    /**
     * 安全协议版本
     */
    @JSONField(name = "security")
    private String security;

    /**
     * 网络协议版本
     */
    @JSONField(name = "protocol")
    private String protocol;
    
    /**
     * 设备的令牌信息
     */
    @JSONField(name = "token")
    private String token;

    public String getModule() {
        return module;
    }

    public String getGateway() {
        return gateway;
    }

    public int getGatewayport() {
        return gatewayport;
    }

    public String getIp4hostaddress() {
        return ip4hostaddress;
    }

    public int getPort() {
        return port;
    }

    public String getSecurity() {
        return security;
    }

    /**
     * Returns the network protocol version field, not the request name; protocol() below returns
     * the constant instead.
     */
    public String getProtocol() {
        return protocol;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setGatewayport(int gatewayport) {
        this.gatewayport = gatewayport;
    }

    public void setIp4hostaddress(String ip4hostaddress) {
        this.ip4hostaddress = ip4hostaddress;
    }

    /**
     * No range check is made: any int is stored, and an unset port stays 0.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUplusId() {
		return uplusId;
	}

	public void setUplusId(String uplusId) {
		this.uplusId = uplusId;
	}

	/**
	 * Constant request name, independent of the protocol field and getProtocol.
	 */
	@Override
	public String protocol() {
		return "device_set_gateway_req";
	}

	@Override
	public String toString() {
		// Lists every field declared here but not super.toString(), so base-class values do not
		// appear. String fields are quoted, so an unset gateway prints as gateway='null'.
		return "DeviceSetGatewayReq{" +
				"module='" + module + '\'' +
				", gateway='" + gateway + '\'' +
				", uplusId='" + uplusId + '\'' +
				", gatewayport=" + gatewayport +
				", ip4hostaddress='" + ip4hostaddress + '\'' +
				", port=" + port +
				", security='" + security + '\'' +
				", protocol='" + protocol + '\'' +
				", token='" + token + '\'' +
				'}';
	}
}
