/*
 * Holds a family's card layout as four string lists, with plain getters and setters and no checks
 * between the lists.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

public class DeviceCardStatusReqBody {

    String familyId;//家庭ID
    List<String> bigCardList;//大卡列表
    List<String> smallCardList;//小卡列表
    List<String> middleCardList;//中卡列表
    /**
     * Order is carried only by element position in this list; nothing ties its entries to the
     * three size lists above.
     */
    List<String> cardOrderList;//卡片编排顺序

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<String> getBigCardList() {
        return bigCardList;
    }

    public void setBigCardList(List<String> bigCardList) {
        this.bigCardList = bigCardList;
    }

    public List<String> getSmallCardList() {
        return smallCardList;
    }

    public void setSmallCardList(List<String> smallCardList) {
        this.smallCardList = smallCardList;
    }

    public List<String> getMiddleCardList() {
        return middleCardList;
    }

    public void setMiddleCardList(List<String> middleCardList) {
        this.middleCardList = middleCardList;
    }

    public List<String> getCardOrderList() {
        return cardOrderList;
    }

    /**
     * Like every setter here, keeps the caller's list reference instead of a copy.
     */
    public void setCardOrderList(List<String> cardOrderList) {
        this.cardOrderList = cardOrderList;
    }
}
