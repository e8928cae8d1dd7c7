/*
 * Holds the whole session state of the user domain in one object, and every public method is
 * synchronized on it, so readers see a complete update or none. Families and devices are rebuilt
 * as entity objects from the info lists the operators fetch. Both are kept in insertion-ordered
 * maps keyed by id. Each new FamilyImpl gets the operator manager from the provider, and each
 * DeviceImpl gets the provider itself. Floors and rooms are looked up inside the stored family
 * info and changed in place on FloorInfoImpl objects. clear wipes the session data and the three
 * refresh-completed flags.
 */
package com.galdarix.uhome.uplus.foundation;

import com.galdarix.uhome.uplus.foundation.device.DeviceFilter;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.entity.Family;
import com.galdarix.uhome.uplus.foundation.entity.impl.DeviceImpl;
import com.galdarix.uhome.uplus.foundation.entity.impl.FamilyImpl;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FloorInfo;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.family.impl.FloorInfoImpl;
import com.galdarix.uhome.uplus.foundation.store.DeviceStore;
import com.galdarix.uhome.uplus.foundation.user.AuthData;
import com.galdarix.uhome.uplus.foundation.user.UserAddr;
import com.galdarix.uhome.uplus.foundation.user.UserInfo;
import com.galdarix.uhome.uplus.foundation.user.UserTerm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The session state of the Java user domain: auth data, user info, the user's families and
 * devices (as entities), addresses, terminals, the current family and the refresh flags.
 */
public class UpUserDomainStore implements DeviceStore {

    /**
     * Source of the operator manager for new families and the provider handed to each new device
     * entity; the store never changes it.
     */
    private final UpUserDomainProvider provider;

    private AuthData authData;
    private UserInfo userInfo;
    /**
     * LinkedHashMap keeps families in the order of the list last given to updateFamilyList, so
     * getFamilyList follows that order. A later entry with an already seen id replaces the entity
     * but keeps the first position.
     */
    private final Map<String, Family> families = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private List<UserAddr> addressList;
    private List<UserTerm> userTermList;
    private String currentFamilyId;
    private boolean refreshUserCompleted;
    private boolean refreshFamilyListCompleted;
    private boolean refreshDeviceListCompleted;
    /**
     * Reached through the DeviceStore interface, which settings receives when the domain is built.
     */
    private boolean inPreRefreshDeviceList;

    public UpUserDomainStore(UpUserDomainProvider provider) {
        this.provider = provider;
    }

    public synchronized AuthData getAuthData() {
        return authData;
    }

    public synchronized void setAuthData(AuthData authData) {
        this.authData = authData;
    }

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized void updateUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Runs under the store lock, so userInfo cannot be swapped by updateUserInfo in the middle of
     * the comparison.
     */
    public synchronized boolean checkUserEqual(UserInfo other) {
        return UpUserDomainHelper.deepEquals(userInfo, other);
    }

    public synchronized void updateAddressList(List<UserAddr> addressList) {
        this.addressList = addressList;
    }

    public synchronized List<UserAddr> getAddressList() {
        return addressList;
    }

    public synchronized void updateUserTermList(List<UserTerm> userTermList) {
        this.userTermList = userTermList;
    }

    /**
     * Replaces the families; the current family is kept while it is still in the list, else it is
     * the default family (or the first one).
     */
    public synchronized void updateFamilyList(List<FamilyInfo> familyInfoList) {
        // Clearing first drops every family missing from the new list and gives the remaining ones
        // new FamilyImpl objects, so Family references taken before this call keep the old
        // entities. A null list throws NullPointerException in the loop below, after the old
        // families are already gone.
        families.clear();
        String defaultFamilyId = null;
        for (FamilyInfo info : familyInfoList) {
            if (info == null) {
                continue;
            }
            FamilyImpl family = new FamilyImpl(provider.provideOperatorManager());
            family.setInfo(info);
            families.put(info.getFamilyId(), family);
            // The first non-null family seeds the id, then every default family overwrites it, so
            // the last default wins. Example: [A, B(default), C] gives A, then B, so B. With no
            // default at all, A stays.
            if (defaultFamilyId == null || info.isDefaultFamily()) {
                defaultFamilyId = info.getFamilyId();
            }
        }
        // The current family survives a refresh only while its id is still present; an empty or
        // all-null list sets it to null.
        if (currentFamilyId == null || !families.containsKey(currentFamilyId)) {
            currentFamilyId = defaultFamilyId;
        }
    }

    public synchronized boolean checkFamilyEqual(List<FamilyInfo> familyInfoList) {
        // Order is not compared: each info must match the entity stored under its own id, and only
        // the sizes of the list and the map must agree.
        if (familyInfoList == null || familyInfoList.size() != families.size()) {
            return false;
        }
        for (FamilyInfo info : familyInfoList) {
            // A null entry counts as a difference, so such a list never equals the stored
            // families.
            Family family = info == null ? null : families.get(info.getFamilyId());
            if (family == null || !UpUserDomainHelper.deepEquals(family.getInfo(), info)) {
                return false;
            }
        }
        return true;
    }

    /**
     * info must not be null, because its id is read first. An existing FamilyImpl is updated in
     * place, so holders of that entity see the change. A missing id (or an entity of another type)
     * is replaced by a new FamilyImpl appended to the map. currentFamilyId is not touched.
     */
    public synchronized void updateFamilyInfo(FamilyInfo info) {
        Family family = families.get(info.getFamilyId());
        if (family instanceof FamilyImpl) {
            ((FamilyImpl) family).setInfo(info);
        } else {
            FamilyImpl newFamily = new FamilyImpl(provider.provideOperatorManager());
            newFamily.setInfo(info);
            families.put(info.getFamilyId(), newFamily);
        }
    }

    /**
     * Cached info goes down the same path as fresh info, replacing or adding the entity under its
     * id.
     */
    public synchronized void updateCachedFamilyInfo(FamilyInfo info) {
        updateFamilyInfo(info);
    }

    public synchronized List<Family> getFamilyList() {
        // Returns a copy, so callers can iterate while the store changes; the Family objects
        // inside are still the shared entities.
        return new ArrayList<>(families.values());
    }

    public synchronized Family getFamilyById(String familyId) {
        return familyId == null ? null : families.get(familyId);
    }

    public synchronized String getCurrentFamilyId() {
        return currentFamilyId;
    }

    public synchronized void setCurrentFamilyId(String currentFamilyId) {
        this.currentFamilyId = currentFamilyId;
    }

    /**
     * Linear scan over the family's floors; a null floorId, an unknown family, or no match returns
     * null.
     */
    public synchronized FloorInfo getFloorById(String familyId, String floorId) {
        for (FloorInfo floor : floors(familyId)) {
            if (floor != null && floorId != null && floorId.equals(floor.getFloorId())) {
                return floor;
            }
        }
        return null;
    }

    /**
     * Returns the first floor whose room list holds a room with this id; floors without rooms and
     * null rooms are skipped.
     */
    public synchronized FloorInfo getFloorByRoomId(String familyId, String roomId) {
        for (FloorInfo floor : floors(familyId)) {
            if (floor == null || floor.getRooms() == null) {
                continue;
            }
            for (Room room : floor.getRooms()) {
                if (room != null && roomId != null && roomId.equals(room.getId())) {
                    return floor;
                }
            }
        }
        return null;
    }

    /**
     * Only a FloorInfoImpl can be changed; an unknown family or floor, or another FloorInfo type,
     * leaves everything as it was without an error.
     */
    public synchronized void updateRoomList(String familyId, String floorId, List<Room> rooms) {
        FloorInfo floor = getFloorById(familyId, floorId);
        if (floor instanceof FloorInfoImpl) {
            ((FloorInfoImpl) floor).setRooms(rooms);
        }
    }

    public synchronized void removeRoomById(String familyId, String floorId, Room room) {
        FloorInfo floor = getFloorById(familyId, floorId);
        if (floor instanceof FloorInfoImpl && floor.getRooms() != null) {
            // Works on a copy so the room list object held elsewhere is not changed. remove drops
            // only the first element equal to room by equals, and nothing if there is none.
            List<Room> rooms = new ArrayList<>(floor.getRooms());
            rooms.remove(room);
            ((FloorInfoImpl) floor).setRooms(rooms);
        }
    }

    /**
     * An empty list stands in for a missing family, info or floor list, so both floor lookups loop
     * without null checks. The returned list is the family's own list, not a copy, and is only
     * used inside synchronized methods.
     */
    private List<FloorInfo> floors(String familyId) {
        Family family = getFamilyById(familyId);
        if (family == null || family.getInfo() == null || family.getInfo().getFloorList() == null) {
            return new ArrayList<>();
        }
        return family.getInfo().getFloorList();
    }

    /**
     * Same rebuild as families: old devices vanish, entities are new, and keys come from
     * deviceId(), so a duplicate id keeps the last info. A null list throws after the map is
     * cleared.
     */
    public synchronized void updateDeviceList(List<DeviceInfo> deviceInfoList) {
        devices.clear();
        for (DeviceInfo info : deviceInfoList) {
            if (info == null) {
                continue;
            }
            DeviceImpl device = new DeviceImpl(provider);
            device.setInfo(info);
            devices.put(info.deviceId(), device);
        }
    }

    /**
     * The devices the filter accepts (all for a null filter).
     */
    public synchronized List<Device> getDeviceList(DeviceFilter filter) {
        List<Device> list = new ArrayList<>();
        for (Device device : devices.values()) {
            // A null filter accepts every device; otherwise the result keeps the map's insertion
            // order of the accepted ones.
            if (filter == null || filter.accept(device)) {
                list.add(device);
            }
        }
        return list;
    }

    public synchronized Device getDeviceById(String deviceId) {
        return deviceId == null ? null : devices.get(deviceId);
    }

    public synchronized boolean isRefreshUserCompleted() {
        return refreshUserCompleted;
    }

    public synchronized void setRefreshUserCompleted(boolean completed) {
        refreshUserCompleted = completed;
    }

    public synchronized boolean isRefreshFamilyListCompleted() {
        return refreshFamilyListCompleted;
    }

    public synchronized void setRefreshFamilyListCompleted(boolean completed) {
        refreshFamilyListCompleted = completed;
    }

    public synchronized boolean isRefreshDeviceListCompleted() {
        return refreshDeviceListCompleted;
    }

    public synchronized void setRefreshDeviceListCompleted(boolean completed) {
        refreshDeviceListCompleted = completed;
    }

    @Override
    public synchronized boolean isInPreRefreshDeviceList() {
        return inPreRefreshDeviceList;
    }

    @Override
    public synchronized void setIsInPreRefreshDeviceList(boolean isInPreRefreshDeviceList) {
        inPreRefreshDeviceList = isInPreRefreshDeviceList;
    }

    /**
     * Forgets the session (log out).
     */
    public synchronized void clear() {
        // Runs under the lock, so no reader sees half a session. After it returns, every lookup
        // returns null or an empty list, and the refresh state reads as not done.
        authData = null;
        userInfo = null;
        families.clear();
        devices.clear();
        addressList = null;
        userTermList = null;
        currentFamilyId = null;
        refreshUserCompleted = false;
        refreshFamilyListCompleted = false;
        refreshDeviceListCompleted = false;
    }
}
