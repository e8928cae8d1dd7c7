/*
 * Five device models carry the codes 0 to 4, and each code matches the constant's position in
 * declaration order; of turns a raw code back into a constant.
 */
package com.galdarix.uhome.usdk.base.api;

public enum HRDPDevModel {

    DEVICE_MODEL_STD(0),

    DEVICE_MODEL_BLE(1),

    DEVICE_MODEL_BLE_MESH(2),

    DEVICE_MODEL_EPP_NO_TLV(3),

    DEVICE_MODEL_EPP_TLV(4);

    private final int model;

    private HRDPDevModel(int model){
        this.model = model;
    }

    public int getModel(){
        return this.model;
    }

    /**
     * Looks the code up by array position, so it depends on codes staying equal to ordinals; a
     * code such as 7 or -1 throws an index exception, which is caught and turns into
     * DEVICE_MODEL_STD.
     */
    public static HRDPDevModel of(int model){
        try{
            return HRDPDevModel.values()[model];
        }catch (Exception e){
            return HRDPDevModel.DEVICE_MODEL_STD;
        }
    }

}
