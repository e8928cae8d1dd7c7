/*
 * Base for BLE mesh devices that sends connect, disconnect and attribute queries through a mesh
 * controller, addressing the node by getSize. Construction registers with the controller, listens
 * for the config file of the device's uplus id and pushes a first status. updateStatus feeds
 * setDeviceStatus, which drops every state except unconnect until that config is ready and keeps
 * the online flag in step. Every instance shares one static timer: each finished connectDevice
 * cancels any pending timer and schedules an online-device query twelve seconds later.
 */
package app.localdevice;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.uSDKAsyncTask;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ISimpleCallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.trace.SimpleCallbackWrapper;
import com.galdarix.uhome.usdk.base.utils.CallbackCaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.alarm.AbsControlDevice;
import app.alarm.GroupContainer;
import app.alarm.RankedDevice;
import app.control.BaseControlService;
import app.device.BaseDeviceController;
import app.device.ConfigFileCache;
import app.device.session.DeviceDiscovery;
import app.selvezo.MeshVirtualSearch;

public abstract class BleMeshBaseDevice extends LocalBleDevice implements GroupContainer {

    /**
     * Element address that getSize returns in this class; queryAttribute and connectDevice send
     * getSize, so a subclass that overrides getSize changes the address they use.
     */
    public final int elementAddr;

    /**
     * May be null; registerCallback and removeSubDevices then return early.
     */
    public DeviceDiscovery meshAgent;

    public BaseDeviceController meshManager;

    public RankedDevice parentGroup;

    /**
     * Static, so one pending timer is shared by every instance: a connectDevice completion on any
     * device cancels the timer started by another.
     */
    public volatile static ScheduledFuture connectTimeoutTask;

    public abstract DeviceStatus getDeviceStatus();
    public abstract String getConnectDevId();

    public BleMeshBaseDevice(String versionId, String devId, String bleDevId, String protocol, String productId, int elementAddr, DeviceDiscovery meshAgent, BaseDeviceController meshManager) {
        super(versionId, bleDevId, protocol, productId, devId);
        this.meshAgent = meshAgent;
        this.meshManager = meshManager;
        this.elementAddr = elementAddr;
        registerCallback();
        meshManager.register(versionId, this);

        // Repeats the status update once this uplus id's config arrives, because setDeviceStatus
        // ignores other states until then.
        ConfigFileCache.getInstance().addConfigListener(getUplusId(), () -> updateStatus(false));

        // Takes effect now only if the config is already ready; otherwise it is dropped and the
        // listener above runs it again later.
        updateStatus(false);
    }

    @Override
    public String getMachineId2() {
        return getDeviceInfo().getBleMeshInfo().getMachineId();
    }

    @Override
    public List<RankedDevice> getDevices() {
        return new ArrayList<>();
    }

    /**
     * A group device re-ranks its members through its status handler; a device outside a group
     * has nothing to refresh.
     */
    @Override
    public void refresh() {
        RankedDevice group = parentGroup;
        if (group != null) {
            group.refresh();
        }
    }

    @Override
    public void disconnectDevice(ISimpleCallback callback) {
        // The callback is not called here. BleMeshDevice.disconnectDevice reports completion itself,
        // and release() relies on that report to unregister.
        meshManager.disconnectDevice(getConnectDevId(), result -> uSDKLogger.d("BleMeshBaseDevice disConnect<%s>", getConnectDevId()));
    }

    @Override
    public void disconnectLocal(ISimpleCallback callback) {
        uSDKLogger.d("MeshBaseDevice is not support");
    }

    /**
     * Sends attribute attrName to this node's address; T is whatever the callback expects, e.g.
     * BleMeshDevice reads attribute 10 as a MeshCmdWhlVerDTO.
     */
    public <T> void queryAttribute(int attrName, ICallback<T> callback) {
        meshManager.sendMeshCmd(getDevId(), attrName, getSize(), 1, callback);
    }

    public void disconnect() {
    }

    @Override
    public List<AbsControlDevice> getGroupDevices() {
        // At most one device, the group this device belongs to, looked up by id; empty when there
        // is no group id, no service or no match, and unmodifiable in every case.
        final String groupDevId = getMyGroupDevId();
        if (TextUtils.isEmpty(groupDevId)) {
            return Collections.emptyList();
        }
        final BaseControlService service = getControlService();
        if (service == null) {
            return Collections.emptyList();
        }
        final AbsControlDevice device = service.getDevice(groupDevId);
        return device != null ? List.of(device) : Collections.emptyList();
    }

    @Override
    public void connectDevice(boolean needProperty, ISimpleCallback callback) {
        // On completion, success or error alike, the status is refreshed with isForce true before
        // the caller hears back, then the shared timer is replaced: cancel(true) may interrupt a
        // running query, and a new one runs after 12000 ms (12 s).
        meshManager.tryConnectDevice3(getConnectDevId(), getUplusId(), getSize(), needProperty, isAuxConfigCapability(), error -> {
            updateStatus(true);

            CallbackCaller.simpleCallback(callback, error);

            if (connectTimeoutTask != null && !connectTimeoutTask.isDone()) {
                connectTimeoutTask.cancel(true);
            }

            uSDKLogger.d("Mesh", "BleMeshBaseDevice connect getConnectDevId = %s", getConnectDevId());

            connectTimeoutTask = uSDKAsyncTask.execute(this::loadOnlineDeviceList, 12000L, TimeUnit.MILLISECONDS);
        });
    }

    @Override
    public void release() {
        // Unregistering waits for the disconnect callback; a failed disconnect is logged but still
        // unregisters.
        disconnectDevice(new SimpleCallbackWrapper(error -> {
            if (error != ErrorConst.RET_USDK_OK) {
                uSDKLogger.i("destroy device<id=%s> first call disConnect, but disConnect fail<err id=%d>!!", getDevId(), error.getErrorId());
            }
            meshManager.unregisterDevice(getDevId());
        }));
    }

    public final void loadOnlineDeviceList() {
        uSDKLogger.d("BleMeshBaseDevice getOnlineDeviceList！！！");
        MeshVirtualSearch.getInstance().queryOnlineDevices();
    }

    /**
     * A group always reports offline, and any other device takes getDeviceStatus with null mapped
     * to offline. Example: a non-group device whose lookup returns null is set to STATUS_OFFLINE
     * under getConnectType, which setDeviceStatus accepts only once the config is ready, then
     * setting online to 0.
     */
    public void updateStatus(boolean isForce) {
        final DeviceStatus deviceStatus;
        if (isGroup()) {
            deviceStatus = null;
        } else {
            deviceStatus = getDeviceStatus();
        }
        final DeviceStatus status = deviceStatus == null ? DeviceStatus.STATUS_OFFLINE : deviceStatus;
        uSDKLogger.d("catchCover device<%s> status:%s type:%s force:%s", getDevId(), status, getDeviceType2(), isForce);
        DeviceStatus connectStatus = getStatus();
        setDeviceStatus(getConnectType(), status, 0);

        connectStatus = isForce ? DeviceStatus.STATUS_CONNECTED : DeviceStatus.STATUS_CONNECTED;
    }

    /**
     * The auth request with argument 15 is fire-and-forget: both outcomes are ignored, so its
     * result has no effect on construction.
     */
    public final void registerCallback() {
        if (meshAgent == null) {
            return;
        }
        meshAgent.requestAuth(new ICallback<Void>() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFailure(uSDKError error) {

            }
        }, 15);
    }

    /**
     * Passes each child id that the agent holds for this device id to removeSubDevice, which does
     * nothing unless a subclass overrides it; a null or empty list returns early.
     */
    public void removeSubDevices() {
        if (meshAgent == null) {
            return;
        }

        final List<String> devIds = meshAgent.getDeviceIds(getDevId());
        if (ListUtil.isNullOrBlank(devIds)) {
            return;
        }

        for (final String aid : devIds) {
            removeSubDevice(aid);
        }
    }

    public void removeSubDevice(String childDeviceId) {
    }

    @Override
    public String getDeviceToken() {
        // Falls back to the BLE device id from the mesh info when the inherited token is null or
        // blank.
        final String token = super.getDeviceToken();
        return StringUtil.isNullOrBlank(token) ? getDeviceInfo().getBleMeshInfo().getBleDevId() : token;
    }

    @Override
    public void setDeviceStatus(String connectType, DeviceStatus status, int flag) {
        // Only an unconnect state passes before the config is ready; other states are logged and
        // dropped. When a state passes, CONNECTED or READY sets online to 1 and every other state
        // sets 0.
        if (ConfigFileCache.getInstance().isConfigReady(getUplusId()) || status == DeviceStatus.STATUS_UNCONNECT) {
            super.setDeviceStatus(connectType, status, flag);
            if (status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY) {
                setOnline(1);
            } else {
                setOnline(0);
            }
            return;
        }
        uSDKLogger.d("setDeviceStatus<%s> to %s but typeId is not ready so return<%s>", status, getDevId(), getUplusId());
    }

    @Override
    public int getSize() {
        return elementAddr;
    }
}
