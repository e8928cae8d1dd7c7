/*
 * Converts the overseas discovery response into the domestic GetProductionInfoResponse shape, so
 * callers of the bind-info lookup handle one model. convertOverseaDataToProductInfoResponse is the
 * entry point: it copies retCode and retInfo and hands the payload to
 * convertOverseaDataToProductInfo. That method copies the top-level keys and builds the product
 * detail before the app type list, because the list reads fields from that detail. Each nested
 * helper maps one overseas sub-object and returns null for null input, so a missing part leaves
 * the matching field null.
 */
package com.galdarix.uhome.uplus.plugin.usdkplugin.appserver.data.response;

import com.galdarix.uhome.uplus.plugin.usdkplugin.util.UsdkPluginLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppServerDataUtils {

    /**
     * 将海外返回数据转换为国内数据类型
     */
    public static GetProductionInfoResponse convertOverseaDataToProductInfoResponse(OverseaDeviceDiscoverInfoResponse overseaData) {
        // The input is logged before the null check, so a null input is logged as well.
        UsdkPluginLog.logger().info("DiscoverManager convertOverseaDataToProductInfoResponse overseaData is {}", overseaData);
        // A null input gives null rather than an empty response; retCode and retInfo are copied
        // only when the input exists.
        if (overseaData == null) {
            return null;
        } else {
            GetProductionInfoResponse result = new GetProductionInfoResponse();
            // data can still be null here when the overseas payload is null, so callers need to
            // check getData() as well as retCode.
            result.setData(convertOverseaDataToProductInfo(overseaData));
            result.setRetInfo(overseaData.getRetInfo());
            result.setRetCode(overseaData.getRetCode());
            return result;
        }
    }

    /**
     * Returns null when either the response or its data is null. Otherwise it returns a result
     * whose apptypeList is never null.
     */
    public static GetProductionInfoData convertOverseaDataToProductInfo(OverseaDeviceDiscoverInfoResponse overseaData) {
        UsdkPluginLog.logger().info("DiscoverManager convertOverseaDataToProductInfo overseaData is {}", overseaData);
        if (overseaData == null) {
            return null;
        } else {
            OverseaDeviceDiscoverInfoResponse.OverseaDeviceDiscoverResponseData data = overseaData.getData();
            UsdkPluginLog.logger().info("DiscoverManager convertOverseaDataToProductInfo data is {}", data);
            if (data == null) {
                return null;
            } else {
                GetProductionInfoData result = new GetProductionInfoData();
                result.setProdNo(data.getProdNo());
                // The overseas getters use camel case (getBigTypeCode), while the domestic setters
                // keep lower case (setBigtypeCode); the pairing is written out field by field.
                result.setBigtypeCode(data.getBigTypeCode());
                result.setMidtypeCode(data.getMidTypeCode());
                result.setWifiname(data.getWifiName());
                // Built before the app type list because getProductAppType copies bindType, model,
                // proxAuth and imageAddr1 from this converted detail.
                ProdDetailInfo prodDetailInfo = getProdDetailInfo(data.getProdDetailInfo());
                result.setProdDetailInfo(prodDetailInfo);

                List<ProductAppType> apptypeList = getProductAppType(data.getApptypeList(), prodDetailInfo);
                result.setApptypeList(apptypeList);
                return result;
            }
        }
    }

    /**
     * Maps each non-null entry, in order, to a ProductAppType; null entries are dropped, so the
     * result can be shorter than the input. Example: [A, null, B] gives two items, A and B, and
     * each carries the same four detail fields when prodDetailInfo is present. A null or empty
     * input gives an empty list, never null.
     */
    public static List<ProductAppType> getProductAppType(List<OverseaDeviceDiscoverInfoResponse.AppTypeList> apptypeList, ProdDetailInfo prodDetailInfo) {
        List<ProductAppType> productAppTypeList = new ArrayList<>();
        if (apptypeList != null && !apptypeList.isEmpty()) {
            for (int i = 0; i < apptypeList.size(); i++) {
                OverseaDeviceDiscoverInfoResponse.AppTypeList appTypeList = apptypeList.get(i);
                if (appTypeList == null) {
                    continue;
                }
                ProductAppType productAppType = new ProductAppType();
                productAppType.setApptypeCode(appTypeList.getAppTypeCode());
                productAppType.setApptypeName(appTypeList.getAppTypeName());
                productAppType.setApptypeIcon(appTypeList.getAppTypeIcon());
                productAppType.setAppTypeNameFl(appTypeList.getAppTypeNameFl());
                // When the detail is null, these four fields are left unset on every item.
                if (prodDetailInfo != null) {
                    productAppType.setBindType(prodDetailInfo.getBindType());
                    productAppType.setModel(prodDetailInfo.getModel());
                    productAppType.setProxAuth(prodDetailInfo.getProxAuth());
                    productAppType.setImageAddr1(prodDetailInfo.getImageAddr1());
                }
                productAppTypeList.add(productAppType);
            }
        }
        return productAppTypeList;
    }

    /**
     * Copies the detail field by field and returns null for null input. Nested configs go through
     * their own helpers, and the single typeId becomes a one-element list.
     */
    public static ProdDetailInfo getProdDetailInfo(OverseaDeviceDiscoverInfoResponse.OverseaProdDetailInfo source) {
        if (source == null) {
            return null;
        } else {
            ProdDetailInfo prodDetailInfo = new ProdDetailInfo();
            prodDetailInfo.setBrand(source.getBrand());
            prodDetailInfo.setProdNo(source.getProdNo());
            prodDetailInfo.setModel(source.getModel());
            // Collections.singletonList gives an immutable list of size one even when typeId is
            // null, so adding to typeIds later throws UnsupportedOperationException.
            prodDetailInfo.setTypeIds(Collections.singletonList(source.getTypeId()));
            prodDetailInfo.setImageAddr1(source.getImageAddr1());
            prodDetailInfo.setImageAddr2(source.getImageAddr2());
            prodDetailInfo.setBindType(source.getBindType());
            prodDetailInfo.setWifiName(source.getWifiName());
            prodDetailInfo.setBindSuccess(source.getBindSuccess());
            prodDetailInfo.setBindSuccessImg(source.getBindSuccessImg());
            prodDetailInfo.setBindFailed(source.getBindFailed());
            prodDetailInfo.setBindFailedImg(source.getBindFailedImg());
            prodDetailInfo.setApptypeName(source.getAppTypeName());
            prodDetailInfo.setAppTypeNameFl(source.getAppTypeNameFl());
            prodDetailInfo.setApptypeCode(source.getAppTypeCode());
            prodDetailInfo.setFeature(source.getFeature());
            prodDetailInfo.setCategory(source.getCategory());
            prodDetailInfo.setDeviceRole(source.getDeviceRole());
            prodDetailInfo.setProxAuth(source.getProxAuth());
            prodDetailInfo.setPhoneRssiThreshold(source.getPhoneRssiThreshold());
            prodDetailInfo.setDeviceRssiThreshold(source.getDeviceRssiThreshold());
            prodDetailInfo.setScanCodeConf(getScanCodeConf(source.getScanCodeConf()));
            prodDetailInfo.setFastLinkConf(getFastLinkConf(source.getFastLinkConf()));
            prodDetailInfo.setIsJoin(convertSupportFlagToIsJoin(source.getSupportFlag()));
            prodDetailInfo.setOfficialBeans(getOfficialBeans(source.getCopyWriters()));
            return prodDetailInfo;
        }
    }

    /**
     * Only Boolean.TRUE yields 1; false and null both yield 0. The null check runs first, so
     * unboxing never meets a null.
     */
    public static int convertSupportFlagToIsJoin(Boolean supportFlag) {
        return supportFlag != null && supportFlag ? 1 : 0;
    }

    public static ProdDetailInfo.ScanCodeConf getScanCodeConf(OverseaDeviceDiscoverInfoResponse.ScanCodeConf source) {
        if (source == null) {
            return null;
        } else {
            ProdDetailInfo.ScanCodeConf scanCodeConf = new ProdDetailInfo.ScanCodeConf();
            scanCodeConf.setScanCodeDesc(source.getScanCodeDesc());
            scanCodeConf.setScanCodeImg(source.getScanCodeImg());
            return scanCodeConf;
        }
    }

    /**
     * Keeps the array length and each index. A null entry stays null in the same slot instead of
     * being removed, unlike in getProductAppType. Example: [a, null] gives a two-slot array whose
     * slot 1 is null. Null or empty input returns null, not an empty array.
     */
    public static ProdDetailInfo.FastLinkConf[] getFastLinkConf(OverseaDeviceDiscoverInfoResponse.FastLinkConf[] sourceArr) {
        if (sourceArr != null && sourceArr.length != 0) {
            ProdDetailInfo.FastLinkConf[] fastLinkConfs = new ProdDetailInfo.FastLinkConf[sourceArr.length];
            for (int i = 0; i < sourceArr.length; i++) {
                if (sourceArr[i] != null) {
                    ProdDetailInfo.FastLinkConf fastLinkConf = new ProdDetailInfo.FastLinkConf();
                    fastLinkConf.setDefaultDesc(sourceArr[i].getDefaultDesc());
                    fastLinkConf.setProxAuthDesc(sourceArr[i].getProxAuthDesc());
                    fastLinkConf.setProxAuthImg(sourceArr[i].getProxAuthImg());
                    fastLinkConfs[i] = fastLinkConf;
                }
            }
            return fastLinkConfs;
        } else {
            return null;
        }
    }

    /**
     * Follows the same rules as getFastLinkConf: positions and null slots are kept, step and
     * stepImg are copied from each CopyWriters entry, and null or empty input returns null.
     */
    public static ProdDetailInfo.OfficialBeans[] getOfficialBeans(OverseaDeviceDiscoverInfoResponse.CopyWriters[] sourceArr) {
        if (sourceArr != null && sourceArr.length != 0) {
            ProdDetailInfo.OfficialBeans[] officialBeans = new ProdDetailInfo.OfficialBeans[sourceArr.length];
            for (int i = 0; i < sourceArr.length; i++) {
                if (sourceArr[i] != null) {
                    ProdDetailInfo.OfficialBeans officialBean = new ProdDetailInfo.OfficialBeans();
                    officialBean.setStep(sourceArr[i].getStep());
                    officialBean.setStepImg(sourceArr[i].getStepImg());
                    officialBeans[i] = officialBean;
                }
            }
            return officialBeans;
        } else {
            return null;
        }
    }


}
