/*
 * Adapts a floor record from the rust.userdomain.model package to FloorInfo, together with the
 * floor's rooms. fromRustFloorInfo copies the eight text fields and passes the room list to
 * RustRoomImpl.fomRustRoomList. fromRustFloorInfos applies it to each floor of a list and keeps
 * the order.
 */
package com.galdarix.uhome.uplus.foundation.strategy.family;

import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 楼层信息
 *
 */
public class RustFloorInfoImpl implements FloorInfo {

    private String floorId;

    private String floorName;

    private String floorOrderId;

    private String floorClass;

    private String floorLabel;

    private String floorLogo;

    private String floorPicture;

    private String floorCreateTime;

    /**
     * Never null for instances built by fromRustFloorInfo, since a null source room list becomes
     * an empty list.
     */
    private List<Room> rooms;

    @Override
    public String getFloorId() {
        return floorId;
    }

    @Override
    public String getFloorName() {
        return floorName;
    }

    @Override
    public String getFloorOrderId() {
        return floorOrderId;
    }

    @Override
    public String getFloorClass() {
        return floorClass;
    }

    @Override
    public String getFloorLabel() {
        return floorLabel;
    }

    @Override
    public String getFloorLogo() {
        return floorLogo;
    }

    @Override
    public String getFloorPicture() {
        return floorPicture;
    }

    @Override
    public String getFloorCreateTime() {
        return floorCreateTime;
    }

    @Override
    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Returns null for a null source, so a list built by fromRustFloorInfos holds a null element
     * wherever its input did.
     */
    public static FloorInfo fromRustFloorInfo(com.galdarix.uhome.uplus.rust.userdomain.model.FloorInfo info) {
        if (info == null) {
            return null;
        }
        RustFloorInfoImpl floorInfo = new RustFloorInfoImpl();
        floorInfo.floorId = info.getFloorId();
        floorInfo.floorName = info.getFloorName();
        floorInfo.floorOrderId = info.getFloorOrderId();
        floorInfo.floorClass = info.getFloorClass();
        floorInfo.floorLabel = info.getFloorLabel();
        floorInfo.floorLogo = info.getFloorLogo();
        floorInfo.floorPicture = info.getFloorPicture();
        floorInfo.floorCreateTime = info.getFloorCreateTime();
        floorInfo.rooms = RustRoomImpl.fomRustRoomList(info.getFloorRooms());
        return floorInfo;
    }

    /**
     * Only null input yields Collections.emptyList(), which cannot be added to; an empty input
     * list yields a new, empty ArrayList instead. Order is kept, so the floor at index 2 of the
     * source stays at index 2.
     */
    public static List<FloorInfo> fromRustFloorInfos(List<com.galdarix.uhome.uplus.rust.userdomain.model.FloorInfo> infos) {
        if (infos == null) {
            return Collections.emptyList();
        }
        List<FloorInfo> floorInfoList = new ArrayList<FloorInfo>();
        for (com.galdarix.uhome.uplus.rust.userdomain.model.FloorInfo info : infos) {
            floorInfoList.add(fromRustFloorInfo(info));
        }
        return floorInfoList;
    }

}
