/*
 * Mutable holder for a card's sort and status integers. Equality and hash use both values, so two
 * instances with the same pair are equal; changing a value after storing the object in a
 * hash-based collection changes its hash.
 */
package com.galdarix.uhome.updevice.entity;

import java.util.Objects;

public class UpDeviceCardInfo {

    private int cardSort;

    private int cardStatus;

    /**
     * Both values start at 0.
     */
    public UpDeviceCardInfo() {
    }

    public UpDeviceCardInfo(int cardSort, int cardStatus) {
        this.cardSort = cardSort;
        this.cardStatus = cardStatus;
    }

    public void setCardSort(int cardSort) {
        this.cardSort = cardSort;
    }

    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getCardSort() {
        return cardSort;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means a subclass instance never equals a base instance, even with
        // the same values.
        if (o == null || getClass() != o.getClass()) return false;
        UpDeviceCardInfo that = (UpDeviceCardInfo) o;
        return cardSort == that.cardSort &&
                cardStatus == that.cardStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(cardSort, cardStatus);
    }

}
