/*
 * Carries the module, device id and BLE device id for the end_update_router_ssid_password_req
 * request. It extends BasicReq directly, so the device id is declared in this class rather than
 * inherited, and each setter stores its value without checks.
 */
package com.galdarix.uhome.control.base.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class EndUpdateRouterSsidPasswordReq extends BasicReq {

	/**
	 * 逻辑模块类型
	 */
	@JSONField(name = "module")
	private String module;

	/**
	 * 设备Id
	 */
	@JSONField(name = "devId")
	private String devId;

	@JSONField(name = "bleDevId")
	private String bleDevId;

	public String getModule() {
		return module;
	}

	public String getDevId() {
		return devId;
	}

	public String getBleDevId() {
		return bleDevId;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setDevId(String devId) {
		this.devId = devId;
	}

	public void setBleDevId(String bleDevId) {
		this.bleDevId = bleDevId;
	}

	@Override
	public String protocol() {
		return "end_update_router_ssid_password_req";
	}

	@Override
	public String toString() {
		// Quotes each string, so unset values print as 'null'.
		return "EndUpdateRouterSsidPasswordReq{" +
				"module='" + module + '\'' +
				", devId='" + devId + '\'' +
				", bleDevId='" + bleDevId + '\'' +
				'}';
	}
}
