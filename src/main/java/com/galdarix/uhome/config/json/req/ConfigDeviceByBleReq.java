/*
 * Builds the config_device_by_ble_req request that configures a device over BLE. It carries
 * identity and login data, the parsed withoutWifi and withWifi payloads, a data format and
 * timestamp, four BLE power values and three int flags. Several fields start at fixed defaults, so
 * a request built without their setters still has definite numbers. The only setter that converts
 * its argument is setCreateGwSubNet, which maps a boolean to 1 or 0. Every other setter stores
 * exactly what it is given.
 */
package com.galdarix.uhome.config.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class ConfigDeviceByBleReq extends BasicReq {
    //类型	字段名	说明
    //String	traceId	telescope 库 http 跟踪 ID
    //String	protoVer	协议版本号
    //String	BLEDevID	底层蓝牙设备名称
    //Long	timeStamp	应用侧当前时间戳
    //String	wifiMAC	该路由器的 bssid
    //String	df	数据格式
    //Long	bindCode	当前登录用户的 uid
    //Json	withoutWifi	设备原始包的所有信息解析结果
    //Json	withWifi	设备原始包的所有信息解析结果
    //String	token	登陆时获取的 token
    //Int	tx13DftPwr	双模设备 tx=13i 支持的默认功率
    //Int	tx13TgtPwr	双模设备 tx=13i 支持的 ble 应修改功率
    //Int	txN13DftPwr	双模设备 tx=-13i 支持的默认功率
    //Int	txN13TgtPwr	双模设备 tx=-13i 支持的 ble 应修改功率
    //Int	isForce	强制配置标识
    //Int	isQcBind	多控绑定标识
    //Int	createBleMeshGWSubNet	是否创建 Mesh 子网，1 为创建，0 为不创建

    @JSONField(name = "protoVer")
    private String protoVer;
    /**
     * The JSON key here is the upper-case BLEDevID, while the other requests use bleDevId.
     */
    @JSONField(name = "BLEDevID")
    private String bleDevId;
    @JSONField(name = "wifiMAC")
    private String wifiMAC;
    @JSONField(name = "token")
    private String token;
    @JSONField(name = "bindCode")
    private long bindCode;
    @JSONField(name = "traceId")
    private String traceId;
    /**
     * The setters store the caller's objects by reference, so later changes the caller makes to
     * them show up in this request.
     */
    @JSONField(name = "withoutWifi")
    private WithoutWifi withoutWifi;
    @JSONField(name = "withWifi")
    private WithWifi withWifi;
    /**
     * Named dataFormat in Java but sent under the short key df.
     */
    @JSONField(name = "df")
    private String dataFormat;
    /**
     * The key is spelled timeStamp with a capital S, whereas BleConfigReq uses timestamp.
     */
    @JSONField(name = "timeStamp")
    private long timestamp;
    /**
     * All four power fields default to -1 rather than 0, and their setters accept any int without
     * a range check.
     */
    @JSONField(name = "tx13DftPwr")
    private int tx13DftPwr = -1;
    @JSONField(name = "tx13TgtPwr")
    private int tx13TgtPwr = -1;
    @JSONField(name = "txN13DftPwr")
    private int txN13DftPwr = -1;
    @JSONField(name = "txN13TgtPwr")
    private int txN13TgtPwr = -1;
    /**
     * The isForce field defaults to -1, while isQcBind and createGwSubNet default to 0.
     */
    @JSONField(name = "isForce")
    private int isForce = -1;         //强制配置标识
    @JSONField(name = "isQcBind")
    private int isQcBind = 0;         //多控绑定标识
    /**
     * Named createGwSubNet in Java but keyed createBleMeshGWSubNet in JSON.
     */
    @JSONField(name = "createBleMeshGWSubNet")
    private int createGwSubNet = 0;  // 是否创建 Mesh 子网

    public long getBindCode() {
        return bindCode;
    }

    public String getBleDevId() {
        return bleDevId;
    }

    /**
     * Through this class's own methods the value can only be 0 or 1: it starts at 0, and
     * setCreateGwSubNet writes only 1 or 0.
     */
    public int getCreateGwSubNet() {
        return createGwSubNet;
    }

    public String getDataFormat() {
        return dataFormat;
    }

    public int getIsForce() {
        return isForce;
    }

    public int getIsQcBind() {
        return isQcBind;
    }

    public String getProtoVer() {
        return protoVer;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getTraceId() {
        return traceId;
    }

    public int getTx13DftPwr() {
        return tx13DftPwr;
    }

    public int getTx13TgtPwr() {
        return tx13TgtPwr;
    }

    public int getTxN13DftPwr() {
        return txN13DftPwr;
    }

    public int getTxN13TgtPwr() {
        return txN13TgtPwr;
    }

    public String getWifiMAC() {
        return wifiMAC;
    }

    public WithWifi getWithWifi() {
        return withWifi;
    }

    public WithoutWifi getWithoutWifi() {
        return withoutWifi;
    }

    @Override
    public String protocol() {
        return "config_device_by_ble_req";
    }

    public void setBindCode(long bindCode) {
        this.bindCode = bindCode;
    }

    public void setBleDevId(String bleDevId) {
        this.bleDevId = bleDevId;
    }

    /**
     * Converts the flag to the int form the JSON field uses: true becomes 1 and false becomes 0.
     */
    public void setCreateGwSubNet(boolean subNet) {
        this.createGwSubNet = subNet ? 1 : 0;
    }

    public void setDataFormat(String dataFormat) {
        this.dataFormat = dataFormat;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setIsQcBind(int isQcBind) {
        this.isQcBind = isQcBind;
    }

    public void setProtoVer(String protoVer) {
        this.protoVer = protoVer;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setTx13DftPwr(int tx13DftPwr) {
        this.tx13DftPwr = tx13DftPwr;
    }

    public void setTx13TgtPwr(int tx13TgtPwr) {
        this.tx13TgtPwr = tx13TgtPwr;
    }

    public void setTxN13DftPwr(int txN13DftPwr) {
        this.txN13DftPwr = txN13DftPwr;
    }

    public void setTxN13TgtPwr(int txN13TgtPwr) {
        this.txN13TgtPwr = txN13TgtPwr;
    }

    public void setWifiMAC(String wifiMAC) {
        this.wifiMAC = wifiMAC;
    }

    public void setWithWifi(WithWifi withWifi) {
        this.withWifi = withWifi;
    }

    public void setWithoutWifi(WithoutWifi withoutWifi) {
        this.withoutWifi = withoutWifi;
    }

    /**
     * The int fields are wrapped in quotes, so an unset power prints as tx13DftPwr='-1'. The
     * createGwSubNet value is labelled with its JSON key, createBleMeshGWSubNet.
     */
    @Override
    public String toString() {
        return "ConfigDeviceByBleReq{" +
                "protoVer='" + protoVer + '\'' +
                ", bleDevId='" + bleDevId + '\'' +
                ", wifiMAC='" + wifiMAC + '\'' +
                ", token='" + token + '\'' +
                ", bindCode=" + bindCode +
                ", traceId='" + traceId + '\'' +
                ", withoutWifi=" + withoutWifi +
                ", withWifi=" + withWifi +
                ", dataFormat='" + dataFormat + '\'' +
                ", tx13DftPwr='" + tx13DftPwr + '\'' +
                ", tx13TgtPwr='" + tx13TgtPwr + '\'' +
                ", txN13DftPwr='" + txN13DftPwr + '\'' +
                ", txN13TgtPwr='" + txN13TgtPwr + '\'' +
                ", isForce='" + isForce + '\'' +
                ", isQcBind='" + isQcBind + '\'' +
                ", createBleMeshGWSubNet='" + createGwSubNet + '\'' +
                '}';
    }
}
