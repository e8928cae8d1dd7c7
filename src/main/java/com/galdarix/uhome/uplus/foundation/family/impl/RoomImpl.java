/*
 * Mutable bean behind Room. Ten string fields are set through setters and returned unchanged by
 * the interface getters, each null until set. A room carries its own floorId and floorOrderId,
 * independent of any FloorInfo whose room list holds it, and nothing here keeps the two in step.
 */
package com.galdarix.uhome.uplus.foundation.family.impl;

import com.galdarix.uhome.uplus.foundation.family.Room;

/**
 * A room of a floor.
 */
public class RoomImpl implements Room {
    private String id;
    private String name;
    private String type;
    /**
     * Text, not a number; no numeric conversion or check happens here.
     */
    private String sortCode;
    /**
     * Stored as given, not parsed as a date.
     */
    private String createTime;
    /**
     * Set on its own, so it can differ from the id of the floor whose list holds this room.
     */
    private String floorId;
    private String floorOrderId;
    private String label;
    private String logo;
    private String image;

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    @Override
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    @Override
    public String getFloorOrderId() {
        return floorOrderId;
    }

    public void setFloorOrderId(String floorOrderId) {
        this.floorOrderId = floorOrderId;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
