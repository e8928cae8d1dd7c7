/*
 * Holds one family's card layout as a mutable bean passed on as OperatorArgs: the family id, three
 * lists of card identifiers grouped by size, and a separate order list. The lists are stored as
 * given, with no check that they agree with each other or with cardOrderList, and any unset field
 * stays null.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import java.util.List;

public class DeviceCardStatusArgs implements OperatorArgs{

    String familyId;
    List<String> bigCardList;
    List<String> smallCardList;
    List<String> middleCardList;
    List<String> cardOrderList;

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

    public void setCardOrderList(List<String> cardOrderList) {
        this.cardOrderList = cardOrderList;
    }

    /**
     * Prints every field in declaration order; unset lists show as null rather than as empty
     * brackets.
     */
    @Override
    public String toString() {
        return "DeviceCardStatusArgs{" +
                "familyId = " + familyId +
                ", bigCardList = " + bigCardList +
                ", smallCardList = " + smallCardList +
                ", middleCardList = " + middleCardList +
                ", cardOrderList = " + cardOrderList +
                '}';
    }
}
