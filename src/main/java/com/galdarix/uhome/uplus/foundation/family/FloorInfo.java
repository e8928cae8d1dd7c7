package com.galdarix.uhome.uplus.foundation.family;

import java.util.List;

/**
 * A floor of a family and its rooms.
 */
public interface FloorInfo {
    String getFloorId();

    String getFloorName();

    String getFloorOrderId();

    String getFloorClass();

    String getFloorLabel();

    String getFloorLogo();

    String getFloorPicture();

    String getFloorCreateTime();

    List<Room> getRooms();
}
