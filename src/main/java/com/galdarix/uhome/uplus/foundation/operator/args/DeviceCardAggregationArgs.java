/*
 * Carries one family's device-card aggregation layout as a mutable bean: a family id and a list of
 * AggCard entries, each pairing an aggregation type with an ordering list and big and small card
 * lists. It is filled through setters and handed on as OperatorArgs. No field is validated or
 * defaulted, so unset fields stay null.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;

import java.util.List;

public class DeviceCardAggregationArgs implements OperatorArgs {

    String familyId;
    List<AggCard> aggCard;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public List<AggCard> getAggCard() {
        return aggCard;
    }

    public void setAggCard(List<AggCard> aggCard) {
        this.aggCard = aggCard;
    }

    /**
     * Nested AggCard entries print through their own toString inside the list's text.
     */
    @Override
    public String toString() {
        return "DeviceCardAggregationArgs{" +
                "familyId = " + familyId +
                ", aggCard = " + aggCard +
                '}';
    }

    /**
     * Setters keep the caller's lists by reference, so a list changed after it is set is changed
     * here too; toString prints null for any list that was never set.
     */
    public static class AggCard{
        String aggType;
        List<String> sortList;
        List<String> bigCardList;
        List<String> smallCardList;

        public String getAggType() {
            return aggType;
        }

        public void setAggType(String aggType) {
            this.aggType = aggType;
        }

        public List<String> getSortList() {
            return sortList;
        }

        public void setSortList(List<String> sortList) {
            this.sortList = sortList;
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

        @Override
        public String toString() {
            return "AggCard{" +
                    "aggType = " + aggType +
                    ", sortList = " + sortList +
                    ", bigCardList = " + bigCardList +
                    ", smallCardList = " + smallCardList +
                    '}';
        }
    }
}
