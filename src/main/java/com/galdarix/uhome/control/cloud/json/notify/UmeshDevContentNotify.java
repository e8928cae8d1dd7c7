/*
 * Holds the list of UmeshPairDeviceInfo entries bound from the list key and renders them for
 * logging.
 */
package com.galdarix.uhome.control.cloud.json.notify;

import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.json.annotation.JSONField;
import com.galdarix.uhome.control.cloud.json.resp.bean.UmeshPairDeviceInfo;

import java.util.List;

/**
 * uhome的push发现的uhome 数据的payload消息的实体类
 */
public class UmeshDevContentNotify {

    /**
     * < 需要发送的数据列表类
     */
    @JSONField(name = "list")
    private List<UmeshPairDeviceInfo> list;

    public UmeshDevContentNotify() {
    }

    public List<UmeshPairDeviceInfo> getList() {
        return list;
    }

    public void setList(List<UmeshPairDeviceInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Each entry is followed by ", ", including the last one. Two entries a and b give
        // UmeshDevContentNotify{list={a, b, }}, and a list that ListUtil reports as null or blank
        // gives list={}.
        StringBuilder sb = new StringBuilder("{");
        if (!ListUtil.isNullOrBlank(list)) {
            for (UmeshPairDeviceInfo info : list) {
                sb.append(info.toString());
                sb.append(", ");
            }
        }
        sb.append("}");

        return "UmeshDevContentNotify{" +
                "list=" + sb +
                '}';
    }
}
