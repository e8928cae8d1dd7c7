/*
 * Fluent builder for a new family. Each setter stores its value in the inherited map under its
 * key, with null turned into an empty string, and returns this so calls chain. The initial rooms
 * sit outside the map, in a list of name and class pairs, so toString does not show them. That
 * list is kept as given and may be null.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import java.util.List;

/**
 * A new family: name, position, location and its first rooms.
 */
public class CreateFamilyArgs extends BaseArgs {
    public static final String ARG_FAMILY_NAME = "arg-family-name";
    public static final String ARG_FAMILY_POSITION = "arg-family-position";
    public static final String ARG_FAMILY_LONGITUDE = "arg-family-longitude";
    public static final String ARG_FAMILY_LATITUDE = "arg-family-latitude";
    public static final String ARG_FAMILY_CITY_CODE = "arg-family-city-code";

    /**
     * Not in argMap; a consumer reads it through getRoomArgs, and it is null until setRoomArgs
     * runs.
     */
    private List<RoomArgs> roomArgs;

    public static CreateFamilyArgs create() {
        return new CreateFamilyArgs();
    }

    public CreateFamilyArgs setName(String name) {
        // Calling a setter again overwrites the earlier value for that key; setName(null) stores
        // an empty string.
        argMap.put(ARG_FAMILY_NAME, makeNoneNull(name));
        return this;
    }

    public CreateFamilyArgs setPosition(String position) {
        argMap.put(ARG_FAMILY_POSITION, makeNoneNull(position));
        return this;
    }

    public CreateFamilyArgs setLongitude(String longitude) {
        argMap.put(ARG_FAMILY_LONGITUDE, makeNoneNull(longitude));
        return this;
    }

    public CreateFamilyArgs setLatitude(String latitude) {
        argMap.put(ARG_FAMILY_LATITUDE, makeNoneNull(latitude));
        return this;
    }

    public CreateFamilyArgs setCityCode(String cityCode) {
        argMap.put(ARG_FAMILY_CITY_CODE, makeNoneNull(cityCode));
        return this;
    }

    public List<RoomArgs> getRoomArgs() {
        return roomArgs;
    }

    public CreateFamilyArgs setRoomArgs(List<RoomArgs> roomArgs) {
        // Stored by reference, so later changes to the list show through getRoomArgs.
        this.roomArgs = roomArgs;
        return this;
    }

    /**
     * A room the family starts with.
     */
    public static class RoomArgs {
        /**
         * Immutable pair; the constructor checks nothing, so either part may be null.
         */
        private final String roomName;
        private final String roomClass;

        public RoomArgs(String roomName, String roomClass) {
            this.roomName = roomName;
            this.roomClass = roomClass;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getRoomClass() {
            return roomClass;
        }
    }
}
