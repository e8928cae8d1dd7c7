/*
 * Describes, for one family, how cards are grouped: a list of entries, each with a type string and
 * three string lists for ordering and for big and small cards. All fields are package-private,
 * mutable and null until set.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import java.util.List;

public class DeviceCardAggregationReqBody {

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

    public static class AggCard {

        String aggType;
        /**
         * The sort order and the two size lists are independent; nothing checks that they name the
         * same cards or that a card sits in only one size list.
         */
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
    }

}
