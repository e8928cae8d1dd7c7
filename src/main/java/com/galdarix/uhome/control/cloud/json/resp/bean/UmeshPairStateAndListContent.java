/*
 * Content object that holds an error number string, an integer pair state and a list of
 * UmeshPairDeviceInfo items. Its toString prints each item in the list.
 */
package com.galdarix.uhome.control.cloud.json.resp.bean;

import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.json.annotation.JSONField;

import java.util.List;

public class UmeshPairStateAndListContent {
    @JSONField(name = "proxy2303ContentErrNo")
    private String contentErrNo;

    /**
     * The key is lowercase "pairstate", while the field is pairState.
     */
    @JSONField(name = "pairstate")
    private int pairState;

    /**
     * The list is stored as given, with no copying here.
     */
    @JSONField(name = "list")
    private List<UmeshPairDeviceInfo> list;

    public String getContentErrNo() {
        return contentErrNo;
    }

    public List<UmeshPairDeviceInfo> getList() {
        return list;
    }

    public int getPairState() {
        return pairState;
    }

    public void setContentErrNo(String contentErrNo) {
        this.contentErrNo = contentErrNo;
    }

    public void setList(List<UmeshPairDeviceInfo> list) {
        this.list = list;
    }

    public void setPairState(int pairState) {
        this.pairState = pairState;
    }

    @Override
    public String toString() {
        // The loop is skipped when ListUtil.isNullOrBlank reports the list as blank, and the list
        // then prints as {}.
        StringBuilder sb = new StringBuilder("{");
        if (!ListUtil.isNullOrBlank(list)) {
            for (UmeshPairDeviceInfo item : list) {
                // Every item is followed by ", ", so the last one keeps it too: two items A and B
                // print as "{A, B, }".
                sb.append(item.toString()).append(", ");
            }
        }
        sb.append("}");

        // pairState is an int but is printed inside quotes.
        return "UmeshPairStateAndListContent{" +
                "contentErrNo='" + contentErrNo + '\'' +
                ", pairState='" + pairState + '\'' +
                ", list=" + sb +
                '}';
    }
}
