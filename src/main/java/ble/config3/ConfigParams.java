/*
 * Holds every input of one configuration run, read as config by the V1 and V2 configurators. Only
 * bleDevId and deviceId are fixed by the constructor; the rest are public mutable fields, with
 * bssid and country defaulting to "" and isBatch to 0.
 */
package ble.config3;

import com.galdarix.uhome.trace.api.TraceNode;

/**
 * 全局通用的配置参数对象
 */
public class ConfigParams {

    /**
     * 通讯类型
     */
    public static final int TYPE_WIFI = 0;
    public static final int TYPE_BLE = 1;

    //蓝牙设备id
    public final String bleDevId;
    //unique device id
    public final String deviceId;

    //临时device id
    public String deviceTmpId;

    //ssid
    public String ssid;

    //bssid
    public String bssid = "";

    //密码
    public String password;

    //域名
    public String domain;
    //domain端口号
    public int port;

    //国家码
    public String country = "";

    //绑定码
    public long bindCode;

    //蓝牙类型
    public int bleType;

    //时间戳
    public long timestamp;

    //绑定码来源
    public int bindCodeFrom;

    //是否批量添加设备标识,0 表示不是,other 表示是
    public int isBatch = 0;

    //sessionKey
    public String sessionKey;

    //randomNum
    public int randomNum;

    //配置超时时间
    public int timeout;

    //trace 节点
    public TraceNode srNode;

    /**
     * Selects V2's request payload: true sends Wi-Fi credentials, false sends randomNum and
     * sessionKey.
     */
    public boolean isWithWifi;

    //回调监听
    public Configurator.ConfigCallback configListener;

    /**
     * The mac argument becomes deviceId, which V2 sends as the device MAC field.
     */
    public ConfigParams(String bleDevId, String mac) {
        this.bleDevId = bleDevId;
        this.deviceId = mac;
    }

    @Override
    public String toString() {
        // Builds a one-line description of the fields for logging; password is not included.
        return "ConfigParams{" +
                "bleDevId='" + bleDevId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", deviceTmpId='" + deviceTmpId + '\'' +
                ", ssid='" + ssid + '\'' +
                ", bssid='" + bssid + '\'' +
                ", domain='" + domain + '\'' +
                ", port=" + port +
                ", country='" + country + '\'' +
                ", bindCode=" + bindCode +
                ", bleType=" + bleType +
                ", timestamp=" + timestamp +
                ", bindCodeFrom=" + bindCodeFrom +
                ", isBatch=" + isBatch +
                ", sessionKey='" + sessionKey + '\'' +
                ", randomNum=" + randomNum +
                ", timeout=" + timeout +
                ", srNode=" + srNode +
                ", isWithWifi=" + isWithWifi +
                ", configListener=" + configListener +
                '}';
    }
}
