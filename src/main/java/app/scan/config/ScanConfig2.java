package app.scan.config;

import com.galdarix.uhome.usdk.base.Const;

/**
 * SDK扩展配置默认值和配置值类型
 */
public class ScanConfig2 extends Const {

    /**
     * TCP初次探测间隔值
     */
    public static final int PROBE_INTERVAL = 30;
    /**
     * TCP连接超时时间
     */
    public static final int PROBE_TIMEOUT = 180;


    /**
     * 默认版本标签
     */
    public static final String DEFAULT_VERSION_TAG = "A00003";
    /**
     * 组网配置标签
     */
    public static final String CFG_BD_TAG = "CFG&BD";
    /**
     * 设备组网信息
     */
    public static final String SMLK_TAG = "SMLK";
    /**
     * smartlink协议
     */
    public static final String SFAP_TAG = "SFAP";
    /**
     * 局域网(不用输入密码)
     */
    public static final String NOPWD_TAG = "NOPWD";
    /**
     * 连接成功上报的设备信息
     */
    public static final String BD_INF_TAG = "BD-INF";
    /**
     * 设备到云消息
     */
    public static final String BD2CLD_TAG = "BD2CLD";
    /**
     * 蓝牙配网
     */
    public static final String BLE_TAG = "BLE";
    /**
     * 局域网
     */
    public static final String LINK_TAG = "LINK";

    /**
     * 当前搜索支持的错误码
     */
    public static final String SUPPORTED_ERROR_CODES = "A00001|A00002|A00003|A00004|A00005|-10003|G20908|G20910|-40000|-40004";

    /**
     * 发送组网信息超时时间
     */
    @Deprecated
    public static final int LEGACY_TIMEOUT = 62;

    /**
     * 默认重试次数
     */
    public static final int RETRY_COUNT = 15;
    /**
     * 小循环搜索时间
     */
    public static final int SCAN_TIMEOUT = 60;
    /**
     * 小循环搜索间隔
     */
    public static final int SCAN_INTERVAL = 30;
    /**
     * 蓝牙搜索超时时间
     */
    public static final int BLE_SCAN_TIMEOUT = 120;
    /**
     * 局域网小循环搜索时间
     */
    public static final int LAN_SCAN_TIMEOUT = 60;
    /**
     * 搜索设备批量返回大一点
     */
    public static final int MIN_BATCH_SIZE = 20;
    /**
     * 直连一次扫描超时时间
     */
    public static final int LOCAL_SCAN_TIMEOUT = 120;
    /**
     * bt-mesh小循环搜索时间
     */
    public static final int MESH_SCAN_TIMEOUT = 90;
    /**
     * 连续扫描Mesh间隔
     */
    public static final int MESH_RETRY_INTERVAL = 30;

    /**
     * zigbee设备搜索时间
     */
    public static final int ZIGBEE_SCAN_TIMEOUT = 180;
    /**
     * ap配网小循环搜索时间
     */
    public static final int SOFTAP_SCAN_TIMEOUT = 60;
    /**
     * 连续扫描WiFi间隔
     */
    public static final int SOFTAP_RETRY_INTERVAL = 30;
    /**
     * 常规一次Wifi扫描超时时间
     */
    public static final int WIFI_SCAN_TIMEOUT = 120;

    /**
     * 注册设备最大尝试次数
     */
    public static final int MAX_RETRIES = 5;
    /**
     * 注册设备连接设备超时
     */
    public static final int CONNECT_TIMEOUT = 120;

    /**
     * 最大设备缓存大小
     */
    public static final int MAX_CACHE_SIZE = 200;
    /**
     * 缓存回收单批次大小
     */
    public static final int CACHE_BATCH = 20;
    /**
     * 设备缓存过期时间
     */
    public static final int CACHE_EXPIRY = 300;
    /**
     * 每个组网设备最大在线设备数量
     */
    public static final int MAX_DEVICES = 32;
    /**
     * 每个设备最多返回缓冲设备数量
     */
    public static final int MAX_RESULTS = 64;
    /**
     * 每次最多下发连接UDP探测设备数量
     */
    public static final int MAX_CONCURRENT = 8;


    /**
     * 重连最初间隔
     */
    public static final int RETRY_TIMEOUT = 120;
    /**
     * 重连退回间隔
     */
    public static final int BACKOFF_INTERVAL = 180;
    /**
     * 连接超时时间增长单位
     */
    public static final int BACKOFF_STEP = 10;
    /**
     * 最大重试次数
     */
    public static final int RETRIES_COUNT = 5;

    /**
     * 默认缓存buffer
     */
    public static final int BUFFER_SIZE = 64;
    /**
     * 缓存连接UDP连接错误地址端口
     */
    public static final int PAYLOAD_SIZE = 32;


}
