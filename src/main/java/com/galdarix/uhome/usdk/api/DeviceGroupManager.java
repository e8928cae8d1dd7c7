/*
 * Handles device-group operations: creating a group, adding and removing members, deleting a group
 * and querying which devices can join a group. Each public operation logs the group's device id,
 * then passes the call to a dedicated handler object. Each handler is held in its own volatile
 * field and built on first use through double-checked locking on this manager. reset clears all
 * five handlers under the same lock, so the next operation of each kind builds a new handler.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.api.interfaces.IProgressCallback;
import com.galdarix.uhome.usdk.base.api.ICallback;

import app.devicegroup.GroupAddOperation;
import app.devicegroup.GroupCreator;
import app.devicegroup.GroupDeleter;
import app.devicegroup.GroupQueryHandler;
import app.devicegroup.GroupRemoveCoordinator;

import java.util.List;

public class DeviceGroupManager {

    /**
     * The fields are volatile so that the unlocked first read in each getter sees a handler only
     * after its construction has been published.
     */
    public volatile GroupQueryHandler fetchController;
    public volatile GroupCreator createController;
    public volatile GroupAddOperation addController;
    public volatile GroupRemoveCoordinator removeController;
    public volatile GroupDeleter deleteController;

    public void createGroup(uSDKDevice device, int timeout,ICallback<uSDKDevice> callback){
        // The device must be non-null, because its id is read for the log before the call is
        // handed on.
        uSDKLogger.d("createGroup devId:%s",device.getDeviceId());
        getCreateController().createGroup(device,timeout,callback);
    }
    public GroupAddOperation getAddController() {
        // Fast path: once the handler exists, it is returned without taking the lock.
        GroupAddOperation addGroup = addController;
        if (addGroup == null) {
            synchronized (this) {
                // The field is read again inside the lock, because another thread may have created
                // the handler while this one waited. Without this second read, two handlers could
                // be built, and one caller would work with an instance that is then dropped.
                addGroup = addController;
                if (addGroup == null) {
                    // The chained assignment stores the new handler in the field and also keeps it
                    // in the local for the return.
                    addController = addGroup = new GroupAddOperation();
                }
            }
        }

        return addGroup;
    }

    /**
     * Builds the creation handler with the same double-checked pattern as getAddController.
     */
    public GroupCreator getCreateController() {
        GroupCreator addGroup = createController;
        if (addGroup == null) {
            synchronized (this) {
                addGroup = createController;
                if (addGroup == null) {
                    createController = addGroup = new GroupCreator();
                }
            }
        }

        return addGroup;
    }

    /**
     * Builds the deletion handler with the same double-checked pattern, on the same monitor.
     */
    public GroupDeleter getDeleteController() {
        GroupDeleter addGroup = deleteController;
        if (addGroup == null) {
            synchronized (this) {
                addGroup = deleteController;
                if (addGroup == null) {
                    deleteController = addGroup = new GroupDeleter();
                }
            }
        }

        return addGroup;
    }

    /**
     * Builds the query handler with the same double-checked pattern; fetchGroupableDeviceList is
     * its only caller here.
     */
    public GroupQueryHandler getFetchController() {
        GroupQueryHandler addGroup = fetchController;
        if (addGroup == null) {
            synchronized (this) {
                addGroup = fetchController;
                if (addGroup == null) {
                    fetchController = addGroup = new GroupQueryHandler();
                }
            }
        }

        return addGroup;
    }

    /**
     * Builds the removal handler with the same double-checked pattern.
     */
    public GroupRemoveCoordinator getRemoveController() {
        GroupRemoveCoordinator addGroup = removeController;
        if (addGroup == null) {
            synchronized (this) {
                addGroup = removeController;
                if (addGroup == null) {
                    removeController = addGroup = new GroupRemoveCoordinator();
                }
            }
        }

        return addGroup;
    }

    public void addDevicesToGroup(uSDKDevice group, List<uSDKDevice> devices, int timeout, IProgressCallback<uSDKDevice,Void> callback){
        uSDKLogger.d("addDevicesToGroup groupDevId:%s",group.getDeviceId());
        // The timeout and the progress callback are passed unchanged to the add handler's start
        // call.
        getAddController().start(group,devices,timeout,callback);
    }

    public void deleteGroup(uSDKDevice group,ICallback<Void> callback){
        uSDKLogger.d("deleteGroup groupDevId:%s",group.getDeviceId());
        getDeleteController().deleteGroup(group,callback);
    }

    /**
     * This method holds the same monitor as the getters' locked step, so a clear cannot interleave
     * with a handler being created. A caller that already fetched a handler keeps using it after
     * the clear.
     */
    public synchronized void reset(){
        fetchController = null;
        createController = null;
        addController = null;
        removeController = null;
        deleteController = null;
    }


    public void fetchGroupableDeviceList(uSDKDevice group,ICallback<List<uSDKDevice>> callback){
        uSDKLogger.d("fetchGroupableDeviceList devId:%s",group.getDeviceId());
        // The group must be non-null, because its id is logged before the query is handed on.
        getFetchController().queryGroupable(group,callback);
    }


    public void removeDevicesFromGroup(uSDKDevice group, List<uSDKDevice> devices, int timeout, IProgressCallback<uSDKDevice,Void> callback){
        uSDKLogger.d("removeDevicesFromGroup groupDevId:%s",group.getDeviceId());
        // The member list, timeout and progress callback are passed unchanged to the removal
        // handler.
        getRemoveController().removeFromGroup(group,devices,timeout,callback);
    }
}
