package com.galdarix.uhome.usdk.base.api;

import com.galdarix.library.json.JSON;

import java.util.HashMap;
import java.util.Objects;

/**
 * @Desc 返回的错误对象类
 */
public class uSDKError {

    /** 返回无异常 */
    public final static uSDKError RET_USDK_OK = ErrorConst.RET_USDK_OK.toError();

    /** 扩展字段 */
    private HashMap<String, String> extendedInfo = new HashMap<>();
    /** 错误码 */
    private volatile int code;
    /** 错误原因 */
    private volatile int reasonCode;
    /** 错误描述 */
    private String description;
    /** 失败原因 */
    private String failureReason;

    /**
     * 构造方法
     */
    public uSDKError() {
    }

    /**
     * 构造方法
     *
     * @param code 以服务为单位编码
     */
    public uSDKError(int code) {
        this.code = code;
    }

    /**
     * 构造方法
     *
     * @param code        以服务为单位编码
     * @param description 敏感性不高可用于日志打印，向上层返回描述
     */
    public uSDKError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * 创建异常对象
     *
     * @param code        错误码
     * @param description 错误描述
     * @return 异常对象
     */
    public static uSDKError newError(int code, String description) {
        return new uSDKError(code, description);
    }

    /**
     * 获取具体的失败原因
     *
     * @return int 错误码
     */
    public int getReasonCode() {
        return reasonCode;
    }

    /**
     * 设置具体的失败原因
     *
     * @param errorReason 扩展code
     */
    public void setReasonCode(int errorReason) {
        this.reasonCode = errorReason;
    }

    /**
     * 获取错误编码
     *
     * @return int 错误编码
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置错误码
     *
     * @param code int 错误码
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 获取描述
     *
     * @return String 描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置描述
     *
     * @param description String 描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取错误原因
     *
     * @return String 失败原因
     */
    public String getFailureReason() {
        return failureReason;
    }

    /**
     * 设置失败原因
     *
     * @param failureReason String 失败原因
     */
    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    /**
     * 获取扩展字段
     *
     * @return {@link HashMap}
     */
    public HashMap<String, String> getExtendedInfo() {
        // Returns the live map, so changes through it show up in this error, including
        // RET_USDK_OK.
        return extendedInfo;
    }

    /**
     * 设置扩展字段
     *
     * @param extendedInfo {@link HashMap}<String, String>
     */
    public void setExtendedInfo(HashMap<String, String> extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    /**
     * 添加扩展信息
     *
     * @param reason String 失败原因
     */
    public void put(String reason) {
        if (this.extendedInfo != null) {
            // Stored under the fixed key "reason", replacing any earlier value.
            this.extendedInfo.put("reason", reason);
        }
    }

    /**
     * 添加扩展信息
     *
     * @param key   String
     * @param value String
     */
    public void put(String key, String value) {
        if (this.extendedInfo != null) {
            this.extendedInfo.put(key, value);
        }
    }

    /**
     * 获取扩展信息
     *
     * @param key String
     * @return {@link String}
     */
    public String getExtended(String key) {
        if (this.extendedInfo != null) {
            return this.extendedInfo.get(key);
        }
        return null;
    }

    /**
     * 将扩展字段保存为字符串
     *
     * @return {@link String}
     */
    public String getExtendedString() {
        String ret = "";
        if (extendedInfo == null || extendedInfo.size() == 0) {
            // A null or empty map always yields "", whatever the code.
            return ret;
        }

        // Only these three codes serialize the extended info to JSON. Every other code returns ""
        // even when entries exist.
        if (code == ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId()
                || code == ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.getErrorId()
                || code == ErrorConst.ERR_USDK_CURRENT_SSID_IS_NOT_IOT.getErrorId()) {
            if (!extendedInfo.isEmpty()) {
                ret = JSON.toJSONString(extendedInfo);
            }
        }

        return ret;
    }

    /**
     * 判断是否与指定的编码相同
     *
     * @param obj 待比较的编码
     * @return boolean true表示相同, false表示不相同
     */
    public boolean sameAs(Object obj) {
        // With an ErrorConst or a uSDKError only the codes are compared. Description, reasonCode
        // and extended info are ignored.
        if (obj == null) {
            return false;
        }
        if (obj instanceof ErrorConst) {
            return ((ErrorConst) obj).getErrorId() == getCode();
        } else if (obj instanceof uSDKError) {
            return ((uSDKError) obj).getCode() == getCode();
        }
        //noinspection SimplifiableIfStatement
        return this.equals(obj);
    }

    @Override
    public boolean equals(Object obj) {
        //noinspection SimplifiableIfStatement
        if (obj == null) {
            return false;
        } else if (obj instanceof uSDKError) {
            // Equality is by code alone, which matches hashCode. Two errors with the same code but
            // different reasons are equal.
            return ((uSDKError) obj).getCode() == getCode();
        } else {
            return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        // Hashes a one-element array, so the value is 31 + code; for example, code 0 gives 31.
        return Objects.hash(new Object[]{code});
    }

    @Override
    public String toString() {
        return "uSDKError{"
                + "code=" + code
                + ", reasonCode=" + reasonCode
                + ", description='" + description + '\''
                + ", failureReason='" + failureReason + '\''
                + ", extendedInfo=" + extendedInfo
                + '}';
    }
}
