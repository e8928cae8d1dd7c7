/*
 * Extends CommonResponse with nested data whose roomInfo describes the room. Either data or
 * roomInfo can be null, so check both before reading.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

public class RoomCreateResq extends CommonResponse {

    public Data data;
    public static class RoomInfo{
        public String floorId;
        public String floorOrderId;
        public String roomClass;
        public String roomId;
        public String roomName;
    }

    public static class Data{
        public RoomInfo roomInfo;
    }
}
