/*
 * Holds one permission record: a free-form authorization type string and three independent flags
 * for control, edit and view. Every flag starts false, so a record that was never set grants
 * nothing. Nothing links the flags to each other, so control can be true while view is false.
 */
package com.galdarix.uhome.updevice.model;

/**
 * 权限信息：授权类型与控制、编辑、查看权限。
 **/
public class DevicePermission {
    private String authType;
    private boolean ctrl;
    private boolean edit;
    private boolean view;

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public boolean canCtrl() {
        return ctrl;
    }

    public void setCtrl(boolean ctrl) {
        this.ctrl = ctrl;
    }

    public boolean canEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean canView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return "DevicePermission{authType='" + authType + "', ctrl=" + ctrl + ", edit=" + edit + ", view=" + view + '}';
    }
}
