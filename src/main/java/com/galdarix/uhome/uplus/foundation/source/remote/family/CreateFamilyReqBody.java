/*
 * Holds a new family's name, position, location and room list for a creation request. Location is
 * a nested static class with numeric coordinates and a city code, and the room entries reuse
 * CreateFamilyArgs.RoomArgs from the operator args package instead of a type of their own.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import java.util.List;

/**
 * Creates a family with its rooms.
 */
public class CreateFamilyReqBody {
    private String familyName;
    private String familyPosition;
    private Location familyLocation;
    /**
     * The list is stored as passed, so the caller and this body share one list instance.
     */
    private List<CreateFamilyArgs.RoomArgs> rooms;

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyPosition() {
        return familyPosition;
    }

    public void setFamilyPosition(String familyPosition) {
        this.familyPosition = familyPosition;
    }

    public Location getFamilyLocation() {
        return familyLocation;
    }

    public void setFamilyLocation(Location familyLocation) {
        this.familyLocation = familyLocation;
    }

    public List<CreateFamilyArgs.RoomArgs> getRooms() {
        return rooms;
    }

    public void setRooms(List<CreateFamilyArgs.RoomArgs> rooms) {
        this.rooms = rooms;
    }

    public static class Location {
        /**
         * Coordinates are primitive doubles here, so an unset value reads as 0.0 rather than null;
         * EditFamilyInfoReqBody and FamilyLocationBean keep them as Strings instead.
         */
        private double longitude;
        private double latitude;
        /**
         * A String, unlike the coordinates, so it stays null when unset.
         */
        private String cityCode;

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public String getCityCode() {
            return cityCode;
        }

        public void setCityCode(String cityCode) {
            this.cityCode = cityCode;
        }
    }
}
