/*
 * Carries the result of an unconnected-device search: an ip, an error number, and a list of
 * UnconnectedDevInfo entries. getNotifyHandler returns a new UnconnectedDevSearchHandler on every
 * call.
 */
package com.galdarix.uhome.search.json.notify;

import app.notify.UnconnectedDevSearchHandler;

import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.usdk.base.handler.NotifyHandler;
import com.galdarix.uhome.usdk.base.json.BasicNotify;

import java.util.List;

/**
 * 未连接设备搜索通知，携带搜索到的设备列表
 */
public class UnconnectedDevSearchNotify extends BasicNotify {

    @JSONField(name = "ip")
    private String ip;
    @JSONField(name = "errNo")
    private int errNo;
    /**
     * If nothing sets it, infos stays null, so code reading getInfos has to handle null as well as
     * an empty list.
     */
    @JSONField(name = "infos")
    private List<UnconnectedDevInfo> infos;

    public int getErrNo() {
        return errNo;
    }

    public List<UnconnectedDevInfo> getInfos() {
        return infos;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public NotifyHandler getNotifyHandler() {
        return new UnconnectedDevSearchHandler();
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setInfos(List<UnconnectedDevInfo> infos) {
        this.infos = infos;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        // infos is printed through the list's own toString, which calls
        // UnconnectedDevInfo.toString for each entry, or prints null when no list was set.
        return "UnconnectedDevSearchNotify{" +
                "ip='" + ip + '\'' +
                ", errNo=" + errNo +
                ", infos=" + infos +
                '}';
    }
}
