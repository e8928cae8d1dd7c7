/*
 * Fluent builder of floor arguments. Each setter stores its value in the inherited map under its
 * key, with null turned into an empty string, and returns this so calls chain. A floor id is
 * present only when setFloorId was called.
 */
package com.galdarix.uhome.uplus.foundation.operator.args;

/**
 * A floor: its id (when it exists), order and how it is shown.
 */
public class FloorArgs extends BaseArgs {
    public static final String ARG_FLOOR_ID = "arg-floor-id";
    public static final String ARG_FLOOR_ORDER_ID = "arg-floor-order-id";
    public static final String ARG_FLOOR_NAME = "arg-floor-name";
    public static final String ARG_FLOOR_LABEL = "arg-floor-label";
    public static final String ARG_FLOOR_LOGO = "arg-floor-logo";
    public static final String ARG_FLOOR_PICTURE = "arg-floor-picture";

    public static FloorArgs create() {
        return new FloorArgs();
    }

    public String getFloorId() {
        // Returns null when the id was never set, and an empty string when setFloorId got null, so
        // the two cases read differently.
        return argMap.get(ARG_FLOOR_ID);
    }

    public FloorArgs setFloorId(String floorId) {
        argMap.put(ARG_FLOOR_ID, makeNoneNull(floorId));
        return this;
    }

    public FloorArgs setFloorOrderId(String floorOrderId) {
        // The order id is kept as text; nothing here checks that it is numeric or unique.
        argMap.put(ARG_FLOOR_ORDER_ID, makeNoneNull(floorOrderId));
        return this;
    }

    public FloorArgs setFloorName(String floorName) {
        argMap.put(ARG_FLOOR_NAME, makeNoneNull(floorName));
        return this;
    }

    public FloorArgs setFloorLabel(String floorLabel) {
        argMap.put(ARG_FLOOR_LABEL, makeNoneNull(floorLabel));
        return this;
    }

    public FloorArgs setFloorLogo(String floorLogo) {
        argMap.put(ARG_FLOOR_LOGO, makeNoneNull(floorLogo));
        return this;
    }

    public FloorArgs setFloorPicture(String floorPicture) {
        argMap.put(ARG_FLOOR_PICTURE, makeNoneNull(floorPicture));
        return this;
    }
}
