/*
 * Mutable bean behind FloorInfo that the setters fill and the interface getters read back
 * unchanged. Every value, the order id and create time included, is a string, and no setter
 * validates or converts it. The room list is held by reference and may be null.
 */
package com.galdarix.uhome.uplus.foundation.family.impl;

import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import java.util.List;

/**
 * A floor of a family.
 */
public class FloorInfoImpl implements FloorInfo {
    private String floorId;
    private String floorName;
    /**
     * Stored as text; nothing here converts or checks it as a number, so any ordering by it is up
     * to the reader.
     */
    private String floorOrderId;
    private String floorClass;
    private String floorLabel;
    private String floorLogo;
    private String floorPicture;
    /**
     * Kept as the string it was set to; no date parsing happens here.
     */
    private String floorCreateTime;
    /**
     * Held by reference, so later changes to the list passed to setRooms show through getRooms. It
     * stays null until set.
     */
    private List<Room> rooms;

    @Override
    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    @Override
    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    @Override
    public String getFloorOrderId() {
        return floorOrderId;
    }

    public void setFloorOrderId(String floorOrderId) {
        this.floorOrderId = floorOrderId;
    }

    @Override
    public String getFloorClass() {
        return floorClass;
    }

    public void setFloorClass(String floorClass) {
        this.floorClass = floorClass;
    }

    @Override
    public String getFloorLabel() {
        return floorLabel;
    }

    public void setFloorLabel(String floorLabel) {
        this.floorLabel = floorLabel;
    }

    @Override
    public String getFloorLogo() {
        return floorLogo;
    }

    public void setFloorLogo(String floorLogo) {
        this.floorLogo = floorLogo;
    }

    @Override
    public String getFloorPicture() {
        return floorPicture;
    }

    public void setFloorPicture(String floorPicture) {
        this.floorPicture = floorPicture;
    }

    @Override
    public String getFloorCreateTime() {
        return floorCreateTime;
    }

    public void setFloorCreateTime(String floorCreateTime) {
        this.floorCreateTime = floorCreateTime;
    }

    @Override
    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Replaces the whole list; it does not merge with rooms set before.
     */
    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
    }
}
