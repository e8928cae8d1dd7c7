/*
 * A mutable data holder for one product type entry: icon, name, bind type, type code, model, first
 * image, fast-connection info and a second name field. Every field is private and reached only
 * through a plain getter and setter. No method validates or transforms a value, and toString
 * concatenates all fields.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

/**不同流程，同型号不同typeId机制
 * 扫码，或者点击选择型号时，得到 ProductAppType，其中就有bindType ，model， apptypeCode
 * 由此信息得到 ProdDetailInfo，改变后续的连接流程
 * */

public class ProductAppType {

    /** 产品图标URL */
    private String apptypeIcon;
    /** 产品名称*/
    private String apptypeName;
    /** 连接类型 */
    private String bindType;
    /**子类型id*/
    private String apptypeCode; //可用于点击选择型号时用
    /**型号id*/
    private String model;//可用于点击选择型号时用
    /** 图片地址1 */
    private String imageAddr1;
    /**快速连接时的辅助信息*/
    private String proxAuth;
    /**
     * ProdDetailInfo holds fields with the same names and accessors (apptypeName, bindType,
     * apptypeCode, model, imageAddr1, proxAuth, appTypeNameFl); neither class copies values into
     * the other.
     */
    private String appTypeNameFl;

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

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getApptypeCode() {
        return apptypeCode;
    }

    public void setApptypeCode(String apptypeCode) {
        this.apptypeCode = apptypeCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getImageAddr1() {
        return imageAddr1;
    }

    public void setImageAddr1(String imageAddr1) {
        this.imageAddr1 = imageAddr1;
    }

    public String getProxAuth() {
        return proxAuth;
    }

    public void setProxAuth(String proxAuth) {
        this.proxAuth = proxAuth;
    }

    public String getAppTypeNameFl() {
        return appTypeNameFl;
    }

    public void setAppTypeNameFl(String appTypeNameFl) {
        this.appTypeNameFl = appTypeNameFl;
    }

    @Override
    public String toString() {
        // Null fields print as the text null inside the quotes, so null and the literal string
        // "null" look the same in this output.
        return "ProductAppType{" +
                "apptypeIcon='" + apptypeIcon + '\'' +
                ", apptypeName='" + apptypeName + '\'' +
                ", bindType='" + bindType + '\'' +
                ", apptypeCode='" + apptypeCode + '\'' +
                ", model='" + model + '\'' +
                ", imageAddr1='" + imageAddr1 + '\'' +
                ", proxAuth='" + proxAuth + '\'' +
                ", appTypeNameFl='" + appTypeNameFl + '\'' +
                '}';
    }
}
