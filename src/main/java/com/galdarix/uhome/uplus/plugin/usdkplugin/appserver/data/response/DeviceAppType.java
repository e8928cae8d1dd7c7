/*
 * Holds one app type entry of the simple discovery response, as listed in
 * DeviceDiscoverResponseData. Along with the app type it carries the binding method, model, an
 * image address and a supported flag.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

public class DeviceAppType {

    // App类型图标
    private String apptypeIcon;

    // App类型名称
    private String apptypeName;

    // 绑定方式
    private String bindType;

    // App类型代码
    private String apptypeCode;

    private String model;

    /**
     * A primitive boolean, so it reads false until set.
     */
    private boolean supported;

    private String imageAddr1;


    public String getApptypeIcon() {
        return apptypeIcon;
    }

    public void setApptypeIcon(String apptypeIcon) {
        this.apptypeIcon = apptypeIcon;
    }

    public String getApptypeName() {
        return apptypeName;
    }

    public void setApptypeName(String apptypeName) {
        this.apptypeName = apptypeName;
    }

    public String getApptypeCode() {
        return apptypeCode;
    }

    public void setApptypeCode(String apptypeCode) {
        this.apptypeCode = apptypeCode;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isSupported() {
        return supported;
    }

    public void setSupported(boolean supported) {
        this.supported = supported;
    }

    public String getImageAddr1() {
        return imageAddr1;
    }

    public void setImageAddr1(String imageAddr1) {
        this.imageAddr1 = imageAddr1;
    }

    /**
     * Single quotes wrap only the string fields, so a null string prints as 'null' while supported
     * prints bare as true or false.
     */
    @Override
    public String toString() {
        return "DeviceAppType{" +
                "apptypeIcon='" + apptypeIcon + '\'' +
                ", apptypeName='" + apptypeName + '\'' +
                ", bindType='" + bindType + '\'' +
                ", apptypeCode='" + apptypeCode + '\'' +
                ", model='" + model + '\'' +
                ", supported=" + supported +
                ", imageAddr1='" + imageAddr1 + '\'' +
                '}';
    }
}
