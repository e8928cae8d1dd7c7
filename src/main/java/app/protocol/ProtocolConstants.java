package app.protocol;

/**
 * 协议常量定义
 * <p>
 * 集中管理协议标识、类型码等常量
 * </p>
 *
 */
public class ProtocolConstants {
    
    // ==================== 调用模式 ====================
    
    /**
     * 同步调用模式
     */
    public static final int MODE_SYNC = 0;
    
    /**
     * 异步调用模式
     */
    public static final int MODE_ASYNC = 1;
    
    // ==================== 协议标识 ====================
    
    /**
     * 设备请求协议标识
     */
    public static final String DEVICE_REQ = "talnerix_device_req";
    
    /**
     * 属性读取请求协议标识
     */
    public static final String ATTR_READ_REQ = "talnerix_device_attr_read_req";
    
    /**
     * 属性写入请求协议标识
     */
    public static final String ATTR_WRITE_REQ = "talnerix_device_attr_write_req";
    
    /**
     * 操作请求协议标识
     */
    public static final String OPER_REQ = "talnerix_device_oper_req";
    
    /**
     * 通用响应协议标识
     */
    public static final String DEVICE_RESP = "talnerix_device_resp";
    
    /**
     * 属性读取响应协议标识
     */
    public static final String ATTR_READ_RESP = "talnerix_device_attr_read_resp";
    
    /**
     * 属性写入响应协议标识
     */
    public static final String ATTR_WRITE_RESP = "talnerix_device_attr_write_resp";
    
    /**
     * 操作响应协议标识
     */
    public static final String OPER_RESP = "talnerix_device_oper_resp";
    
    // ==================== 协议类型码 ====================
    
    /**
     * 设备请求类型码
     */
    public static final int CODE_DEVICE_REQ = 0x1000;
    
    /**
     * 属性读取请求类型码
     */
    public static final int CODE_ATTR_READ_REQ = 0x1001;
    
    /**
     * 属性写入请求类型码
     */
    public static final int CODE_ATTR_WRITE_REQ = 0x1002;
    
    /**
     * 操作请求类型码
     */
    public static final int CODE_OPER_REQ = 0x1003;
    
    // ==================== 请求参数Key ====================
    
    /**
     * 设备ID
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    
    /**
     * UPlus ID
     */
    public static final String KEY_UPLUS_ID = "uplusId";
    
    /**
     * 认证类型
     */
    public static final String KEY_AUTH_TYPE = "authType";
    
    /**
     * 认证令牌
     */
    public static final String KEY_AUTH_TOKEN = "authToken";
}
