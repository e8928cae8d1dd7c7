/*
 * Adapts a room record from the rust.userdomain.model package to Room. fromRustRoom copies fields
 * that appear under different names in the two models, and fomRustRoomList applies it to each room
 * of a list, keeping the order. Unlike the other converters in this package, this class lets id,
 * name and type be changed after creation through setters.
 */
package com.galdarix.uhome.uplus.foundation.strategy.family;

import com.galdarix.uhome.uplus.foundation.family.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 房间
 *
 */
public class RustRoomImpl implements Room {

    private String id;

    private String name;

    /**
     * Holds the source's room class, set by fromRustRoom or setType.
     */
    private String type;

    private String logo;

    private String label;

    /**
     * Holds the source's room picture.
     */
    private String image;

    /**
     * Never read from the source; fromRustRoom sets it to an empty string, so getCreateTime
     * returns "" rather than null for converted rooms.
     */
    private String createTime;

    private String sortCode;

    private String floorOrderId;

    private String floorId;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getLogo() {
        return logo;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String getSortCode() {
        return sortCode;
    }

    @Override
    public String getFloorOrderId() {
        return floorOrderId;
    }

    @Override
    public String getFloorId() {
        return floorId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public static Room fromRustRoom(com.galdarix.uhome.uplus.rust.userdomain.model.Room info) {
        if (info == null) {
            return null;
        }
        RustRoomImpl room = new RustRoomImpl();
        room.id = info.getRoomId();
        room.name = info.getRoomName();
        room.type = info.getRoomClass();
        room.logo = info.getRoomLogo();
        room.label = info.getRoomLabel();
        room.image = info.getRoomPicture();
        room.sortCode = info.getSortCode();
        room.floorId = info.getFloorId();
        room.floorOrderId = info.getFloorOrderId();
        room.createTime = "";
        return room;
    }

    /**
     * Null input gives Collections.emptyList(), which cannot be added to; an empty list gives a
     * new ArrayList. A null entry in the input becomes a null element, since fromRustRoom returns
     * null for it.
     */
    public static List<Room> fomRustRoomList(List<com.galdarix.uhome.uplus.rust.userdomain.model.Room> rooms) {
        if (rooms == null) {
            return Collections.emptyList();
        }
        List<Room> roomList = new ArrayList<>();
        for (com.galdarix.uhome.uplus.rust.userdomain.model.Room info : rooms) {
            roomList.add(fromRustRoom(info));
        }
        return roomList;
    }

}
