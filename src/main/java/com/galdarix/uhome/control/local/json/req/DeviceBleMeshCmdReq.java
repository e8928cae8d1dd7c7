/*
 * Request body for sending a device_blemesh_cmd_req, the name protocol returns. It pairs a numeric
 * cmd with string args, targets an elementAddr and carries the need_rsp value. toString adds the
 * device id from the parent.
 */
package com.galdarix.uhome.control.local.json.req;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

public class DeviceBleMeshCmdReq extends BasicDeviceReq {
    @JSONField(name = "module")
    private String module;
    @JSONField(name = "timeout")
    private int timeout;
    @JSONField(name = "elementAddr")
    private int elementAddr;
    /**
     * The Java name is needRsp but the key is need_rsp, with an underscore. It is an int, not a
     * boolean, so any number set is sent unchanged.
     */
    @JSONField(name = "need_rsp")
    private int needRsp;
    @JSONField(name = "cmd")
    private int cmd;
    /**
     * Args is one string, and nothing here parses or checks what it contains.
     */
    @JSONField(name = "args")
    private String args;

    public String getArgs() {
        return args;
    }

    public int getCmd() {
        return cmd;
    }

    public int getElementAddr() {
        return elementAddr;
    }

    public String getModule() {
        return module;
    }

    public int getNeedRsp() {
        return needRsp;
    }

    public int getTimeout() {
        return timeout;
    }

    @Override
    public String protocol() {
        return "device_blemesh_cmd_req";
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public void setElementAddr(int elementAddr) {
        this.elementAddr = elementAddr;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setNeedRsp(int needRsp) {
        this.needRsp = needRsp;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "DeviceBleMeshCmdReq{" +
                "devId=" + getDevId() +
                ", module=" + module +
                ", timeout=" + timeout +
                ", elementAddr=" + elementAddr +
                ", needRsp=" + needRsp +
                ", cmd=" + cmd +
                ", args='" + args + '\'' +
                '}';
    }
}
