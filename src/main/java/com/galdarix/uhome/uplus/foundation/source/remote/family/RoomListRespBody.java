/*
 * Adds a Data payload holding a list of FamilyRoomBean on top of what CommonResponse holds.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;
import java.util.List;

/**
 * The rooms of a floor.
 */
public class RoomListRespBody extends CommonResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Both data and this list can be null when unset, so callers need two null checks before
         * iterating.
         */
        private List<FamilyRoomBean> rooms;

        public List<FamilyRoomBean> getRooms() {
            return rooms;
        }

        public void setRooms(List<FamilyRoomBean> rooms) {
            this.rooms = rooms;
        }
    }
}
