/*
 * Wraps one PayloadBean, read from the "payload" key, in the CommonResponse envelope. PayloadBean
 * is a flat holder of 28 public String fields, each with a matching getter and no setter, so
 * values get in only by direct assignment or through the JSON mapping. Nothing is converted or
 * checked: codes, states and image entries all stay text, and any field never filled is null.
 */
package com.galdarix.library.sumhttp.response;

import com.galdarix.library.json.annotation.JSONField;

/**
 * Model information of a device as the device center sends it.
 */
public class OriginalDeviceModelInfoResponse extends CommonResponse {

    @JSONField(name = "payload")
    private PayloadBean payload;

    public PayloadBean getPayload() {
        return payload;
    }

    public void setPayload(PayloadBean payload) {
        this.payload = payload;
    }

    public static class PayloadBean {
        public String productCode;
        /**
         * apptypeCode and apptypeName use a lower-case t, while ProductInfo spells its field
         * appTypeCode; the two classes do not share names.
         */
        public String apptypeCode;
        public String apptypeName;
        /**
         * bindFailed and bindSuccess each pair with an Img field, as productImg1 and productImg2
         * do.
         */
        public String bindFailed;
        public String bindFailedImg;
        public String bindSuccess;
        public String bindSuccessImg;
        public String brandCode;
        public String configMode;
        public String deviceRole;
        public String hotspotName;
        public String modelCode;
        public String productDesc;
        public String productImg1;
        public String productImg2;
        public String selfDiscoverySignCode;
        public String state;
        public String typeId;
        /**
         * step1 to step5 each pair a text field with an Img field; there are exactly five fixed
         * pairs and no list, so another step would need new fields and getters.
         */
        public String step1;
        public String step1Img;
        public String step2;
        public String step2Img;
        public String step3;
        public String step3Img;
        public String step4;
        public String step4Img;
        public String step5;
        public String step5Img;

        /**
         * Each getter returns its public field directly; the fields can also be read or written
         * without them.
         */
        public String getProductCode() { return productCode; }
        public String getApptypeCode() { return apptypeCode; }
        public String getApptypeName() { return apptypeName; }
        public String getBindFailed() { return bindFailed; }
        public String getBindFailedImg() { return bindFailedImg; }
        public String getBindSuccess() { return bindSuccess; }
        public String getBindSuccessImg() { return bindSuccessImg; }
        public String getBrandCode() { return brandCode; }
        public String getConfigMode() { return configMode; }
        public String getDeviceRole() { return deviceRole; }
        public String getHotspotName() { return hotspotName; }
        public String getModelCode() { return modelCode; }
        public String getProductDesc() { return productDesc; }
        public String getProductImg1() { return productImg1; }
        public String getProductImg2() { return productImg2; }
        public String getSelfDiscoverySignCode() { return selfDiscoverySignCode; }
        public String getState() { return state; }
        public String getTypeId() { return typeId; }
        public String getStep1() { return step1; }
        public String getStep1Img() { return step1Img; }
        public String getStep2() { return step2; }
        public String getStep2Img() { return step2Img; }
        public String getStep3() { return step3; }
        public String getStep3Img() { return step3Img; }
        public String getStep4() { return step4; }
        public String getStep4Img() { return step4Img; }
        public String getStep5() { return step5; }
        public String getStep5Img() { return step5Img; }
    }

    @Override
    public String toString() {
        // Nested PayloadBean does not override toString, so payload prints as a class name and
        // hash code, not as its fields.
        return "OriginalDeviceModelInfoResponse{retCode=" + getRetCode() + ", retInfo=" + getRetInfo() + ", payload=" + payload + '}';
    }
}
