/*
 * Gives the room order in one of two shapes. One floor uses floorId with the rooms array; several
 * floors use sortList, where each SortInfo holds its own floor id and room list.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family.body;

import java.util.List;

/**
 * The order of rooms of a floor, or of every floor.
 */
public class SaveRoomOrderReqBody {
    private String familyId;
    private String floorId;
    /**
     * An array here but a List in SortInfo. Each element is a room string, and the setter keeps
     * the array reference, so later edits to the array change the body.
     */
    private String[] rooms;
    private List<SortInfo> sortList;

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String[] getRooms() {
        return rooms;
    }

    public void setRooms(String[] rooms) {
        this.rooms = rooms;
    }

    public List<SortInfo> getSortList() {
        return sortList;
    }

    public void setSortList(List<SortInfo> sortList) {
        this.sortList = sortList;
    }

    public static class SortInfo {
        private String floorId;
        private List<String> rooms;

        public String getFloorId() {
            return floorId;
        }

        public void setFloorId(String floorId) {
            this.floorId = floorId;
        }

        public List<String> getRooms() {
            return rooms;
        }

        public void setRooms(List<String> rooms) {
            this.rooms = rooms;
        }
    }
}
