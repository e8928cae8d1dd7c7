/*
 * Holds the card data one family sees for a shared device: the setters fill three plain fields and
 * the DeviceCardInfo accessors return them as stored, with no checks, so unset fields read as null
 * and 0.
 */
package com.galdarix.uhome.uplus.foundation.device.impl;

import com.galdarix.uhome.uplus.foundation.device.DeviceCardInfo;

public class DeviceCardInfoImpl implements DeviceCardInfo {

    String familyId;
    int cardSort;
    int cardStatus;

    public void setFamilyId(String val) { familyId = val; }
    public void setCardSort(int val) { cardSort = val; }
    public void setCardStatus(int val) { cardStatus = val; }

    @Override
    public String familyId() { return familyId; }

    @Override
    public int cardSort() { return cardSort; }

    @Override
    public int cardStatus() { return cardStatus; }

    @Override
    public String toString() {
        return "DeviceCardInfoImpl{" +
                "familyId = " + familyId +
                ", cardSort = " + cardSort +
                ", cardStatus = " + cardStatus +
                '}';
    }
}
