/*
 * Describes a device property operation: an operation identifier plus a list of OperArgs key/value
 * entries. Both are validated in their setters before being stored, and protocol() gives the fixed
 * request name.
 */
package com.galdarix.uhome.control.base.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.OperArgs;

import java.util.List;

/**
 * 调用设备属性操作接口
 * <p>
 * 使用 protocol 值为 'device_oper_req'
 */
public class DeviceOperReq extends BasicOpReq {

    /**
     * 操作数组，数组中每个元素为 {@link OperArgs} 对象，里面有对应的操作命令的key,value
     */
    @JSONField(name = "args")
    private List<OperArgs> args;

    /**
     * 操作命令标识
     */
    @JSONField(name = "op")
    private String op;

    public List<OperArgs> getArgs() {
        return args;
    }

    public String getOp() {
        return op;
    }

    /**
     * Rejects only null; an empty list is accepted, and the caller's list object is kept rather
     * than copied.
     */
    public void setArgs(List<OperArgs> args) {
        if (args == null) {
            throw new IllegalArgumentException("DeviceOperReq args should not be null");
        }

        this.args = args;
    }

    /**
     * TextUtils.isEmpty rejects both null and the empty string, so setOp("") also throws; any
     * non-empty text is accepted.
     */
    public void setOp(String op) {
        if (TextUtils.isEmpty(op)) {
            throw new IllegalArgumentException("DeviceOperReq op should not be null");
        }

        this.op = op;
    }

    @Override
    public String protocol() {
        return "device_oper_req";
    }

    @Override
    public String toString() {
        // args is checked for null because it stays null until setArgs succeeds; op is printed
        // directly and shows null when unset.
        return "DeviceOperReq{" +
                super.toString() +
                ", op=" + op +
                ", args=" + (args == null ? "null" : args.toString()) +
                '}';
    }
}
