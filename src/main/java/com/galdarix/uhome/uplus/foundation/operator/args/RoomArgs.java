/*
 * Collects editable room attributes under fixed string keys in the inherited argMap and keeps the
 * room id apart as an immutable field. create(Room) fills the id, name, logo, type, label and
 * image from a Room; create() leaves the id null, and setFloorId is reached only by calling it
 * directly.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

import com.galdarix.uhome.uplus.foundation.family.Room;

public class RoomArgs extends BaseArgs {

    public static final String ARG_ROOM_NAME = "arg-room-name";
    public static final String ARG_ROOM_LOGO = "arg-room-logo";
    public static final String ARG_ROOM_TYPE = "arg-room-type";
    public static final String ARG_ROOM_LABEL = "arg-room-label";
    public static final String ARG_ROOM_IMAGE = "arg-room-image";
    public static final String ARG_ROOM_FLOOR_ID = "arg-room-floor-id";
    public static final String ARG_FLOOR_ORDER_ID = "arg_floor_order_id";
    /**
     * Final and set only through a constructor, so it cannot change after creation; it is not
     * stored in argMap.
     */
    private final String roomId;

    private RoomArgs() {
        this(null);
    }

    private RoomArgs(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }

    public static RoomArgs create() {
        return new RoomArgs();
    }

    /**
     * Returns null for a null room, so callers must check the result before chaining further
     * setters.
     */
    public static RoomArgs create(Room room) {
        if (room == null) {
            return null;
        }
        return new RoomArgs(room.getId())
                .setName(room.getName())
                .setLogo(room.getLogo())
                .setType(room.getType())
                .setLabel(room.getLabel())
                .setImage(room.getImage());
    }

    /**
     * Each setter passes its value through makeNoneNull before storing it and returns this for
     * chaining.
     */
    public RoomArgs setName(String name) {
        argMap.put(ARG_ROOM_NAME, makeNoneNull(name));
        return this;
    }

    public RoomArgs setLogo(String logo) {
        argMap.put(ARG_ROOM_LOGO, makeNoneNull(logo));
        return this;
    }

    public RoomArgs setType(String type) {
        argMap.put(ARG_ROOM_TYPE, makeNoneNull(type));
        return this;
    }

    public RoomArgs setLabel(String label) {
        argMap.put(ARG_ROOM_LABEL, makeNoneNull(label));
        return this;
    }

    public RoomArgs setImage(String imageUrl) {
        argMap.put(ARG_ROOM_IMAGE, makeNoneNull(imageUrl));
        return this;
    }

    public RoomArgs setFloorId(String floorId) {
        argMap.put(ARG_ROOM_FLOOR_ID, makeNoneNull(floorId));
        return this;
    }
}
