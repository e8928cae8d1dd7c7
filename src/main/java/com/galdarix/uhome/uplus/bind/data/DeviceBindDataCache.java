package com.galdarix.uhome.uplus.bind.data;

import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo;
import com.galdarix.uhome.uplus.bind.domain.wifi.FreBssidBean;
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo;

/**
 * The data the pages of one bind flow share: the chosen product, the state of the bind and the
 * Wi-Fi the phone was on. The pages replace an object when a new flow starts.
 */
public class DeviceBindDataCache {

    private static final DeviceBindDataCache INSTANCE = new DeviceBindDataCache();

    private ProductInfo productInfo = new ProductInfo();
    private BindingInfo bindingInfo = new BindingInfo();
    private FreBssidBean freBssidBean = new FreBssidBean();

    private DeviceBindDataCache() {
    }

    public static DeviceBindDataCache getInstance() {
        return INSTANCE;
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(ProductInfo productInfo) {
        this.productInfo = productInfo;
    }

    public BindingInfo getBindingInfo() {
        return bindingInfo;
    }

    public void setBindingInfo(BindingInfo bindingInfo) {
        this.bindingInfo = bindingInfo;
    }

    public FreBssidBean getFreBssidBean() {
        return freBssidBean;
    }

    public void setFreBssidBean(FreBssidBean freBssidBean) {
        this.freBssidBean = freBssidBean;
    }
}
