/*
 * Payload of the bind-info lookup: the four request keys, the app types as ProductAppType entries,
 * and a ProdDetailInfo. The domestic endpoint's response carries it directly, while
 * AppServerDataUtils builds it from the overseas response. It extends this package's
 * CommonResponse, so it also has retCode and retInfo, which the overseas converter sets only on
 * the wrapping response, not here.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

import java.util.List;

public class GetProductionInfoData extends CommonResponse {


    /**
     * When built by the overseas converter, this list is never null, though it may be empty.
     */
    private List<ProductAppType> apptypeList;
    private String prodNo;
    private String bigtypeCode;
    private String midtypeCode;
    private String wifiname;
    // 产品详情
    private ProdDetailInfo prodDetailInfo;

    public List<ProductAppType> getApptypeList() {
        return apptypeList;
    }

    public void setApptypeList(List<ProductAppType> apptypeList) {
        this.apptypeList = apptypeList;
    }

    public String getProdNo() {
        return prodNo;
    }

    public void setProdNo(String prodNo) {
        this.prodNo = prodNo;
    }

    public String getBigtypeCode() {
        return bigtypeCode;
    }

    public void setBigtypeCode(String bigtypeCode) {
        this.bigtypeCode = bigtypeCode;
    }

    public String getMidtypeCode() {
        return midtypeCode;
    }

    public void setMidtypeCode(String midtypeCode) {
        this.midtypeCode = midtypeCode;
    }

    public String getWifiname() {
        return wifiname;
    }

    public void setWifiname(String wifiname) {
        this.wifiname = wifiname;
    }

    public ProdDetailInfo getProdDetailInfo() {
        return prodDetailInfo;
    }

    public void setProdDetailInfo(ProdDetailInfo prodDetailInfo) {
        this.prodDetailInfo = prodDetailInfo;
    }

    /**
     * Uses the label GetProductionInfoResponse, the same label as the wrapper's toString. It reads
     * retCode and retInfo straight from the base class fields.
     */
    @Override
    public String toString() {
        return "GetProductionInfoResponse{" +
                "apptypeList=" + apptypeList +
                ", prodNo='" + prodNo + '\'' +
                ", bigtypeCode='" + bigtypeCode + '\'' +
                ", midtypeCode='" + midtypeCode + '\'' +
                ", wifiname='" + wifiname + '\'' +
                ", prodDetailInfo=" + prodDetailInfo +
                ", retCode='" + retCode + '\'' +
                ", retInfo='" + retInfo + '\'' +
                '}';
    }
}
