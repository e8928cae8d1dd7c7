/*
 * Filters and orders a family's device cards and extracts the ids of the first few.
 * filterAndSortDeviceCardList copies the input through the filter, which keeps cards of the given
 * family plus shared cards, and strips aggregate devices from that copy. It then sorts the copy so
 * the family's cards come first by card sort value and the rest keep their input order. Null or
 * empty input, or an empty family id, gives an immutable empty list from each public method.
 */
package com.galdarix.uhome.updevice;

import com.galdarix.uhome.updevice.entity.UpDeviceCard;
import com.galdarix.uhome.updevice.entity.UpDeviceCardInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UpDeviceCardManager {

    /**
     * 过滤卡片列表：只保留属于该家庭Id的卡片和共享设备
     * @param deviceCards 待过滤的卡片列表
     * @param familyId 有效设备体所属的家庭Id
     * @return 返回处理后的列表
     */
    public static <T extends UpDeviceCard> List<T> filterDeviceCardList(List<T> deviceCards, String familyId) {
        // Collections.emptyList is immutable, so adding to this result throws
        // UnsupportedOperationException.
        if ((familyId == null || familyId.isEmpty()) ||
                (deviceCards == null || deviceCards.isEmpty())) {
            return Collections.emptyList();
        }
        List<T> tempDeviceCards = new ArrayList<>(deviceCards.size());
        for (T deviceCard : deviceCards) {
            // Calling equals on familyId handles cards with a null family id without a null check;
            // such cards are kept only if shared.
            if (familyId.equals(deviceCard.getFamilyId()) || deviceCard.isSharedDevice()) {
                tempDeviceCards.add(deviceCard);
            }
        }
        return tempDeviceCards;
    }

    /**
     * 排序卡片列表：属于该家庭Id的卡片在前并按卡片顺序排序，
     *                 其余卡片保持原始顺序
     * @param deviceCards 待排序的卡片列表
     * @param familyId 有效设备体所属的家庭Id
     * @return 返回处理后的列表
     */
    public static <T extends UpDeviceCard> List<T> sortDeviceCardList(List<T> deviceCards, String familyId) {
        if ((familyId == null || familyId.isEmpty()) ||
                (deviceCards == null || deviceCards.isEmpty())) {
            return Collections.emptyList();
        }
        // Positions are recorded before sorting so cards outside the family can keep input order.
        // Lookups use the card's equals and hashCode; for equal cards the later index wins.
        final Map<T, Integer> originalIndexMap = new HashMap<>();
        for (int i = 0; i < deviceCards.size(); i++) {
            originalIndexMap.put(deviceCards.get(i), i);
        }
        // Sorts the caller's list in place and returns it. Collections.sort is stable, so cards
        // that compare equal keep their relative order.
        Collections.sort(deviceCards, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                boolean o1IsInOwnedHome = familyId.equals(o1.getFamilyId());
                boolean o2IsInOwnedHome = familyId.equals(o2.getFamilyId());

                if (o1IsInOwnedHome && o2IsInOwnedHome) {
                    UpDeviceCardInfo deviceCardInfo1 = o1.getDeviceCardInfo();
                    UpDeviceCardInfo deviceCardInfo2 = o2.getDeviceCardInfo();
                    // A card lacking card info sorts after one that has it. Two cards lacking it
                    // compare equal, so their relative order is left to the stable sort.
                    if (deviceCardInfo1 == null || deviceCardInfo2 == null) {
                        if (deviceCardInfo1 == deviceCardInfo2) {
                            return 0;
                        }
                        return deviceCardInfo1 == null ? 1 : -1;
                    }
                    // Sorts by ascending card sort: values 1 and 3 give 1 - 3 = -2, so the card
                    // with 1 comes first.
                    return deviceCardInfo1.getCardSort() - deviceCardInfo2.getCardSort();
                }

                if (o1IsInOwnedHome) {
                    return -1;
                }

                if (o2IsInOwnedHome) {
                    return 1;
                }

                // 如果两个设备都不属于自己的家庭，则保持原始顺序
                Integer index1 = originalIndexMap.get(o1);
                // A card missing from the map sorts after all recorded cards.
                int originalIndex1 = index1 != null ? index1 : Integer.MAX_VALUE;
                Integer index2 = originalIndexMap.get(o2);
                int originalIndex2 = index2 != null ? index2 : Integer.MAX_VALUE;
                return Integer.compare(originalIndex1, originalIndex2);
            }
        });

        return deviceCards;
    }

    /**
     * 过滤、排序卡片 并返回前maxSize个设备的Id
     * @param deviceCards 待排序、过滤的列表
     * @param familyId 有效设备体所属的家庭ID
     * @param maxSize 最大支持数量
     * @param <T> 泛型对象
     * @return 返回设备ID列表，排序结果为空时返回null
     */
    public static <T extends UpDeviceCard> List<String> filterAndSortDeviceCardList(List<T> deviceCards,
                                                                                    String familyId,
                                                                                    int maxSize) {
        if ((familyId == null || familyId.isEmpty()) ||
                (deviceCards == null || deviceCards.isEmpty())) {
            return Collections.emptyList();
        }
        // The filter returns a new list, so the removal and the in-place sort below touch the
        // copy, not the caller's list.
        List<T> filteredList = filterDeviceCardList(deviceCards, familyId);

        removeAggregateDevice(filteredList);
        List<T> sortedList = sortDeviceCardList(filteredList, familyId);
        if (sortedList == null || sortedList.isEmpty()) {
            // An empty result after filtering and removing aggregates returns null, unlike the
            // empty list returned for empty input.
            return null;
        }
        // 取前maxSize个元素
        int size = Math.min(sortedList.size(), maxSize);
        List<String> newList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UpDeviceCard upDeviceCard = sortedList.get(i);
            if (upDeviceCard != null) {
                newList.add(upDeviceCard.getDeviceId());
            }
        }
        return newList;
    }

    private static <T extends UpDeviceCard> void removeAggregateDevice(List<T> deviceCards) {
        if (deviceCards == null || deviceCards.isEmpty()) {
            return;
        }
        // Removal goes through the iterator, so the list can shrink during the walk without
        // ConcurrentModificationException.
        Iterator<T> iterator = deviceCards.iterator();
        while (iterator.hasNext()) {
            T upDeviceCard = iterator.next();
            if (upDeviceCard != null && upDeviceCard.isAggregateDevice()) {
                iterator.remove();
            }
        }
    }
}
