/*
 * Public fields for a room-creation request, assigned directly and null until set.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

public class RoomCreateReq {

    public String familyId;
    public String roomClass;
    public String roomName;
    public String floorOrderId;
}
