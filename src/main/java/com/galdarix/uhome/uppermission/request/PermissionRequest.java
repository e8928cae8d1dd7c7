/*
 * Holds the split of one permission request, filled in by PermissionUtil.convertPermissionRequest
 * and read by the executors. The getters return the internal lists themselves, so callers that
 * change them change this request.
 */
package com.galdarix.uhome.uppermission.request;

import com.galdarix.uhome.uppermission.Permission;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 一次申请的拆分结果：
 * allowed 已授予，disAllowed 需要申请，noNeedRequestList 未授予但此次不再打扰用户（48 小时内拒绝过），
 * noAskList 为用户选了不再询问的；requestGroupList 为申请的组，disAllowGroup 为含待申请权限的组。
 */
public class PermissionRequest {
    private final EnumSet<Permission> requestSet;
    /**
     * These lists have no entries in common, because convertPermissionRequest skips any permission
     * that is already placed in one of them.
     */
    private final List<String> allowed = new ArrayList<>();
    private final List<String> disAllowed = new ArrayList<>();
    private final List<String> noAskList = new ArrayList<>();
    private final List<String> noNeedRequestList = new ArrayList<>();
    private final List<Permission> requestGroupList = new ArrayList<>();
    private final List<Permission> disAllowGroup = new ArrayList<>();

    public PermissionRequest(EnumSet<Permission> requestSet) {
        this.requestSet = requestSet;
    }

    public EnumSet<Permission> getRequestSet() {
        return requestSet;
    }

    public List<String> getAllowed() {
        return allowed;
    }

    public List<String> getDisAllowed() {
        return disAllowed;
    }

    public List<String> getNoAskList() {
        return noAskList;
    }

    public List<String> getNoNeedRequestList() {
        return noNeedRequestList;
    }

    public List<Permission> getRequestGroupList() {
        return requestGroupList;
    }

    public List<Permission> getDisAllowGroup() {
        return disAllowGroup;
    }

    /**
     * 只有一个组需要申请。
     */
    public boolean isSingleRequest() {
        // Groups whose permissions are all granted, all in noNeedRequestList, or already handled
        // through an earlier group are not counted.
        return disAllowGroup.size() == 1;
    }
}
