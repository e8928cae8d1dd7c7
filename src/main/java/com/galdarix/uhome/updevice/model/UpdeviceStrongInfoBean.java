/*
 * A read-only record of four product strings with no setters and only the default constructor, so
 * outside this class its fields can be filled only by reflection; any key absent from the parsed
 * input leaves its field null.
 */
package com.galdarix.uhome.updevice.model;

/**
 * 存储里按成品编码保存的产品信息（Gson 解析）：型号、品牌、应用类型名称与图片地址。
 **/
public class UpdeviceStrongInfoBean {
    private String model;
    private String brand;
    private String appTypeName;
    private String imageUrl;

    public String getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "UpdeviceStrongInfoBean{model='" + model + "', brand='" + brand + "', appTypeName='" + appTypeName
                + "', imageUrl='" + imageUrl + "'}";
    }
}
