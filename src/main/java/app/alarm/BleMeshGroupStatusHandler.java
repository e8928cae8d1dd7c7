/*
 * Keeps a BLE mesh group device's attributes in step with its member devices by merging their
 * reported state into one attribute set for the group. The constructor registers a listener that
 * keeps only online and status events for this group's module, from its members or from the group
 * device itself. Accepted events note the last device that came online and request a merge, as
 * refresh does. Requests are folded together by a pending flag and run on a static executor, where
 * doStealInGroupAttr combines members' on/off, brightness, opening degree, light mode and
 * timestamped attributes and pushes the result to the group service.
 */
package app.alarm;

import android.text.TextUtils;

import app.control.BaseControlService;
import app.listener.DeviceEventAdapter;
import app.listener.DeviceEventListener;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.SerialExecutor;
import com.galdarix.library.common.util.ListUtil;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.handler.ControlBaseNotifier;
import com.galdarix.uhome.usdk.base.api.CommonResult;
import com.galdarix.uhome.usdk.base.api.DeviceChannel;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceInfo;
import com.galdarix.uhome.usdk.base.api.UHomeDeviceManager;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.SDKUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * BleMesh 虚拟组设备状态处理逻辑类
 */
public abstract class BleMeshGroupStatusHandler extends RankedDevice {
    /**
     * Keys the merge handles specially; every other key in a member's map is merged by newest
     * timestamp.
     */
    public static final String ATTR_ON_OFF_STATUS = "onOffStatus";
    public static final String ATTR_BRIGHTNESS = "brightness";
    public static final String ATTR_OPEN_DEGREE = "openDegree";
    public static final String ATTR_SET_LIGHT_MODE = "setLightMode";
    public static final String ATTR_LIGHT_WORK_MODE = "lightWorkMode";
    /**
     * Owns the devices searched for members, supplies the module name the listener accepts, and
     * receives the merged attributes.
     */
    public final BaseControlService group;
    /**
     * Static, so every handler instance hands its merge tasks to this one executor.
     */
    public static SerialExecutor executor = SerialExecutor.getNewInstance("BleMeshGroupStatusHandler");
    /**
     * The group's own device: its id is the group id looked for in members' user-group lists, and
     * its attributes are cloned as the base of each merge.
     */
    public final AbsControlDevice device;
    /**
     * Id from the latest accepted online event; doStealInGroupAttr reads and clears it under
     * lastUpdatedLock, so only the next merge uses it to choose the light work mode.
     */
    public String lastUpdatedDevId = null;
    private final Object lastUpdatedLock = new Object();
    /**
     * Added to ControlBaseNotifier in the constructor and removed in unregister.
     */
    public DeviceEventListener attrListener;
    /**
     * True while a merge task is queued but not yet started; dispatchSteal uses it to fold
     * repeated requests into one task.
     */
    public final AtomicBoolean stealPending =  new AtomicBoolean(false);

    public BleMeshGroupStatusHandler(BaseControlService group, AbsControlDevice device) {
        // From the end of this constructor until unregister, accepted events can request merges.
        uSDKLogger.i("create  BleMeshGroupStatusHandler device<id=%s> !!", device.getDevId());
        this.group = group;
        this.device = device;
        attrListener = new DeviceEventAdapter(){
            /**
             * 组内设备属性变化通知
             *
             * @param moduleName   模块
             * @param mac          硬件mac地址
             * @param errorCode    返回值
             */
            @Override
            public void onDeviceOnline(String moduleName, String mac, int errorCode) {
                // An event is dropped unless its module name equals the group's module name, and a
                // group whose module is "cloud" drops it even on a match.
                String groupType = getGroupTypeOf(BleMeshGroupStatusHandler.this);
                if(!StringUtil.equals(groupType, moduleName)){
                    uSDKLogger.d("group<%s> type: %s attr ignore %s!", getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId(), groupType, moduleName);
                    return;
                }
                if(StringUtil.equals(getGroupTypeOf(
                        BleMeshGroupStatusHandler.this), "cloud" )){
                    uSDKLogger.d("group<%s> type: cloud attr ignore %s!", getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId(), moduleName);
                    return;
                }
                // matchDevice repeats the module check and adds the device checks; on success its
                // data holds the accepted mac, which replaces the local one.
                CommonResult<String> result = this.matchDevice(moduleName, mac, errorCode);
                if(!result.getError().sameAs(ErrorConst.RET_USDK_OK)){
                    uSDKLogger.d("group<%s> type: hitNotify error: %s!", getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId(), result.getError());
                    return;
                }
                if(!TextUtils.isEmpty(result.getData())){
                    mac = result.getData();
                }
                // Written under the same lock that doStealInGroupAttr uses to read and clear it,
                // so an id set after a merge took its snapshot is kept for the next merge.
                synchronized (lastUpdatedLock) {
                    lastUpdatedDevId = mac;
                }
                uSDKLogger.d("group<%s> handle inGroup device<%s> changed attr ", getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId(),  mac);
                // The id is recorded before the request, so the merge this queues can see it.
                requestSteal(BleMeshGroupStatusHandler.this);
            }

            // Returns error -1 with a reason for the first failed check, or RET_USDK_OK with the
            // mac as data; checks run in order: module equals the group's module, device info
            // known with channel bit 0x10 clear, mac non-empty, mac is a member or the group
            // device.
            public final CommonResult<String> matchDevice(String moduleName, String mac, int errorCode) {
                CommonResult<String> rst = new CommonResult<>();
                // 1.通知不是本组模块的不关心
                if(!StringUtil.equals(moduleName, getGroupOf(BleMeshGroupStatusHandler.this).getModuleName())) {
                    rst.setError(new uSDKError(-1, "hit not module"));
                    return rst;
                }
                // 来源不是虚拟组设备  mac 设备不存在
                if(!isCaredDevice(BleMeshGroupStatusHandler.this, moduleName, mac)){
                    rst.setError(new uSDKError(-1, "hit not need"));
                    return rst;
                }

                if(TextUtils.isEmpty(mac)){
                    uSDKLogger.d("hitNofity<%s> devId is empty", getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId());
                    rst.setError(new uSDKError(-1, "hitNofity devId is empty"));
                    return rst;
                }

                // 通知的设备不是自己
                if(!isSubDevMember(BleMeshGroupStatusHandler.this, mac)
                        && !StringUtil.equals(mac, getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId())){
                    rst.setError(new uSDKError(-1, "hit not device"));
                    return rst;
                }
                rst.setData(mac);
                rst.setError(ErrorConst.RET_USDK_OK.toError());
                return rst;
            }

            /**
             * 设备状态回调
             *
             * @param moduleName   模块
             * @param mac          硬件mac地址
             * @param errorCode    返回值
             * @param state        设备状态
             * @param devType      设备类型
             */
            @Override
            public void onDeviceStatusChanged(String moduleName, String mac, int errorCode, DeviceStatus state, int devType) {
                // Unlike onDeviceOnline there is no cloud check here, and lastUpdatedDevId is left
                // unchanged.
                CommonResult<String> result = this.matchDevice(moduleName, mac, errorCode);
                if(!result.getError().sameAs(ErrorConst.RET_USDK_OK)){
                    uSDKLogger.d("group device<%s>, module:%s, handle device<%s> status=%s, error = %s", getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId(), getGroupTypeOf(BleMeshGroupStatusHandler.this), mac, state, result.getError());
                    return;
                }
                if(!TextUtils.isEmpty(result.getData())){
                    mac = result.getData();
                }
                uSDKLogger.d("group device<%s>, module:%s, handle device<%s> status=%s", getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId(), getGroupTypeOf(BleMeshGroupStatusHandler.this), mac, state);
                // The group device triggers a merge on STATUS_CONNECTED, a member on STATUS_READY;
                // other states request nothing here.
                if (StringUtil.equals(mac, getHandlerDevice(BleMeshGroupStatusHandler.this).getDevId())) {
                    if (state == DeviceStatus.STATUS_CONNECTED) {
                        //刷新一次绑定的组列表
                        requestSteal(BleMeshGroupStatusHandler.this);
                    }
                } else {
                    if (state == DeviceStatus.STATUS_READY) {
                        requestSteal(BleMeshGroupStatusHandler.this);
                    }
                }
            }
        };
        ControlBaseNotifier.getInstance().addNotifier(attrListener);
    }

    /**
     * These static helpers delegate to instance members so the anonymous listener reaches them
     * through BleMeshGroupStatusHandler.this.
     */
    public static boolean isSubDevMember(BleMeshGroupStatusHandler handler, String devId) {
        return handler.isInGroupMember(devId);
    }

    public static boolean isCaredDevice(BleMeshGroupStatusHandler handler, String moduleName, String mac) {
        return handler.isCareSubDevInfo(moduleName, mac);
    }

    @Override
    public String getTopDeviceId() {
        // A group handler has no top device; callers get null after a debug log.
        uSDKLogger.d("getTopDevId<%s> shouldn't be call", device.getDevId());
        return null;
    }

    public static String getGroupTypeOf(BleMeshGroupStatusHandler handler) {
        return handler.getGroupType();
    }

    public static AbsControlDevice getHandlerDevice(BleMeshGroupStatusHandler handler) {
        return handler.device;
    }

    public static void requestSteal(BleMeshGroupStatusHandler handler) {
        handler.scheduleSteal();
    }

    public static String setLastUpdatedDevId( BleMeshGroupStatusHandler handler, String mac) {
        // Sets the field directly and returns the mac it was given.
        handler.lastUpdatedDevId = mac;
        return mac;
    }

    public static BaseControlService getGroupOf(BleMeshGroupStatusHandler handler) {
        return handler.group;
    }

    /**
     * Clones each attribute of the group device, so the merge can overwrite values without
     * touching the device's own attribute objects.
     */
    public final Map<String, DeviceAttribute> getAttributeCopies() {
        Map<String, DeviceAttribute> attrs = new HashMap<>(10);
        Map<String, DeviceAttribute> sources = device.getAttributes();
        for (Map.Entry<String, DeviceAttribute> entry : sources.entrySet()) {
            attrs.put(entry.getKey(), entry.getValue().clone());
        }
        return attrs;
    }

    public List<AbsControlDevice> getGroupMembers() {
        try {
            // Members are devices whose channel contains 4, that aren't groups and whose BLE mesh
            // user groups contain this group's id; an exception anywhere in the getter chain
            // yields an empty list, and the merge then pushes only the group's own attributes.
            return ListUtil.filter(group.getAllDevices(), aDevice->{
               return (DeviceChannel.contains(4,
                       aDevice.getChannel()) && !aDevice.isGroup() && aDevice.getUHomeDeviceInfo().
                       getDeviceInfo().getBleMeshInfo().getUserGroups().contains(device.getDevId()));
            });
        } catch (Exception e){
            uSDKLogger.e("group device<%s>, type:%s: filter error %s!", device.getDevId(), device.getDeviceType2(), e);
            return new ArrayList<>();
        }
    }


    public final String getGroupType() {
        return group.getModuleName();
    }

    public final void dispatchSteal() {
        // Only the caller that flips the flag from false to true queues a task; the rest return at
        // once.
        if(!stealPending.compareAndSet(false, true)){
            if(uSDKLogger.isDebug()){
                uSDKLogger.d("StealInGroupAttr<%s> not dispatch: ", device.getDevId());
            }
            return;
        }
        executor.dispatchToThread(()->{
            // Cleared before computing, so a request arriving mid-merge queues one more run that
            // sees newer state; e.g. three events before the task starts give one merge, and an
            // event during it gives one more.
            stealPending.set(false);
            uSDKLogger.d("StealInGroupAttr<%s> dispatch run.", device.getDevId());
            doStealInGroupAttr(getGroupMembers());
        });
    }

    @Override
    public void refresh() {
        // 组消息只关注最新的一条处理 其他的丢掉
        scheduleSteal();
    }

    public final void scheduleSteal() {
        dispatchSteal();
    }

    public final boolean isCareSubDevInfo(String moduleName, String mac) {
        // False when no device info is registered under the mac; true only when bit 0x10 of its
        // channel is clear.
        UHomeDeviceInfo info = UHomeDeviceManager.getInstance().getInfoByKey(mac);
        if(info == null){
            uSDKLogger.d("careSubDevInfo<%s> get null UHomeDeviceInfo!", mac);
            return false;
        }
        if((info.getDeviceInfo().getChannel() & 0x10) == 0 ){
            return true;
        }
        return false;
    }

    public final boolean isInGroupMember(String devId) {
        // An empty id is never a member.
        if(TextUtils.isEmpty(devId)){
            return false;
        }
        // 属于当前组的查找
        String groupId = device.getDevId();
        // Linear scan of every device in the group service; unlike getGroupMembers it applies no
        // channel or group-device filter and lets exceptions from the getter chain propagate.
        for (AbsControlDevice aDevice : group.getAllDevices()) {
            if(StringUtil.equals(aDevice.getDevId(), devId) && aDevice.getUHomeDeviceInfo().
                    getDeviceInfo().getBleMeshInfo().getUserGroups().contains(groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 属于该组的设备
     * 在线设备按上报时间 拿最新的上报状态作为参考
     * 离线设备拿属性缓存作为参考
     */
    public final synchronized void doStealInGroupAttr(List<AbsControlDevice> members) {
        // 1. 当拍为最后状态
        Map<String, DeviceAttribute> attrs = getAttributeCopies();
        // The method is synchronized, so runs on one handler don't overlap; members overwrite the
        // cloned group attributes or feed the aggregate lists below.
        int brightness = 0, openDegree = 0;
        List<DeviceAttribute> onOffAttrList = new ArrayList<>(10),
                brightnessList = new ArrayList<>(10), openDegreeList = new ArrayList<>(10);
        uSDKLogger.d("group<%s> doStealInGroupAttrV2members size = %d", device.getDevId(), members.size());

        // lightModeResoluteAttr starts at "1" and becomes "2" if any live member with setLightMode
        // reports lightWorkMode "2"; it is used only when all members are in mode 3 and the last
        // updated device gave no work mode.
        String lightModeResoluteAttr = "1", lastUpdatedWorkMode = null, lastUpdatedId;
        // 换掉组最近获取的设备序号copy lastUpdatedDevId方便多线程调用
        synchronized (lastUpdatedLock) {
            // Snapshot then clear, so each recorded id serves at most one merge.
            lastUpdatedId = lastUpdatedDevId;
            lastUpdatedDevId = null;
        }
        // 1. 设备在线  2. 设备属性上报晚？
        boolean setLightModeExist = false, mode1 = false, mode2 = false, mode3 =false;
        for (AbsControlDevice aDevice : members) {
            Map<String, DeviceAttribute> memberAttrs = aDevice.getAttributes();
            if(memberAttrs == null || memberAttrs.isEmpty()){
                uSDKLogger.d("member<%s> attrMap is empty!", aDevice.getDevId());
                continue;
            }
            // 设备不在线或者断开 属性过期
            if(aDevice.getStatus() != DeviceStatus.STATUS_READY && aDevice.getStatus()
                    != DeviceStatus.STATUS_CONNECTED) {
                continue;
            }
            DeviceAttribute attribute = memberAttrs.get(ATTR_SET_LIGHT_MODE);
            if(attribute != null) {
                // Any value sets this, even one matching no case, so a group where no member
                // matched ends in mode "0".
                setLightModeExist = true;
                if("1".equals(attribute.getValue())) {
                    mode1 = true;
                } else if("2".equals(attribute.getValue())) {
                    mode2 = true;
                } else if("3".equals(attribute.getValue())) {
                    mode3 = true;
                } else {
                    uSDKLogger.d("Device<%s> setLightMode value:%s not match any case", aDevice.getDevId(), attribute.getValue());
                }
                DeviceAttribute workMode = memberAttrs.get(ATTR_LIGHT_WORK_MODE);
                if(workMode != null){
                    // 更新最新更新的上报消息
                    if(!TextUtils.isEmpty(lastUpdatedId) && aDevice.getDevId().equalsIgnoreCase(lastUpdatedId)) {
                        lastUpdatedWorkMode = workMode.getValue();
                    }
                    if("2".equalsIgnoreCase(workMode.getValue())) {
                        lightModeResoluteAttr = "2";
                    }
                } else {
                    uSDKLogger.d("Device<%s>  setLightMode value:%s, however lightWorkMode is empty!", aDevice.getDevId(), attribute.getValue());
                }
            }

            for (Map.Entry<String, DeviceAttribute> aAttr : memberAttrs.entrySet()) {
                String attrKey = aAttr.getKey();
                DeviceAttribute attrValue = aAttr.getValue();
                if(attrValue == null) {
                    continue;
                }
                // 工作模式属性
                if(ATTR_SET_LIGHT_MODE.equalsIgnoreCase(attrValue.getName())
                        ||ATTR_LIGHT_WORK_MODE.equalsIgnoreCase(attrValue.getName())){
                    continue;
                }
                // Cloned so that zeroing an off member's brightness or opening degree leaves its
                // stored attribute alone.
                DeviceAttribute attrValCopy = attrValue.clone();
                // A blank map key falls back to the attribute's own name.
                attrKey = StringUtil.isBlank(attrKey) ? attrValCopy.getName() : attrKey;
                if(StringUtil.equals(ATTR_ON_OFF_STATUS, attrKey)){
                    onOffAttrList.add(attrValCopy);
                    uSDKLogger.d("device<%s> attr %s = %s", aDevice.getDevId(), ATTR_ON_OFF_STATUS, attrValCopy);
                }else if(StringUtil.equals(ATTR_BRIGHTNESS, attrKey)){
                    if(memberAttrs.containsKey(ATTR_ON_OFF_STATUS)) {
                        DeviceAttribute onOffAttr = memberAttrs.get(ATTR_ON_OFF_STATUS);
                        // parseBoolean is true only for "true" in any case, so any other on/off
                        // value, such as "1", counts as off and brightness becomes "0"; a member
                        // with no on/off entry keeps its brightness.
                        if(onOffAttr != null && !Boolean.parseBoolean(onOffAttr.getValue())){
                            uSDKLogger.d("group<%s> device<%s> hasn't  ATTR_ON_OFF_STATUS attribute: %s", device.getDevId(), aDevice.getDevId(), onOffAttr.getValue());
                            attrValCopy.setValue("0");
                        }
                    } else {
                        uSDKLogger.d("group<%s> device<%s> hasn't  ATTR_ON_OFF_STATUS attribute", device.getDevId(), aDevice.getDevId());
                    }
                    brightnessList.add(attrValCopy);
                    uSDKLogger.d("group<%s> device<%s> attr %s result = %s", device.getDevId(), aDevice.getDevId(), ATTR_BRIGHTNESS, attrValCopy);
                }else if(StringUtil.equals(ATTR_OPEN_DEGREE, attrKey)){
                    if(memberAttrs.containsKey(ATTR_ON_OFF_STATUS)){
                        DeviceAttribute onOffAttr = memberAttrs.get(ATTR_ON_OFF_STATUS);
                        // Same rule as brightness: an off member counts as opening degree "0".
                        if (onOffAttr != null && !Boolean.parseBoolean(onOffAttr.getValue())) {
                            attrValCopy.setValue("0");
                        }
                    } else {
                        uSDKLogger.d("device<%s> hasn't  ATTR_ON_OFF_STATUS attribute", aDevice.getDevId());
                    }
                    openDegreeList.add(attrValCopy);
                    uSDKLogger.d("device<%s> attr %s = %s", aDevice.getDevId(), ATTR_OPEN_DEGREE, attrValCopy);
                }else {
                    DeviceAttribute curAttr = attrs.get(attrKey);
                    // The first value seen or a strictly newer timestamp wins; on a tie the
                    // earlier value, possibly the group's own, stays.
                    if(curAttr == null) {
                        attrs.put(attrKey, attrValCopy);
                    } else if(curAttr.getTimeStamp() < attrValCopy.getTimeStamp()){
                        attrs.put(attrKey, attrValCopy);
                    }
                }
            }
        }

        if(!onOffAttrList.isEmpty()) {
            // The group is on if any member's on/off parses as true; this is written only when at
            // least one live member reported on/off.
            boolean on = false;
            for (DeviceAttribute onOffAttribute : onOffAttrList) {
                if(Boolean.parseBoolean(onOffAttribute.getValue())){
                    on = true;
                }
            }
            DeviceAttribute onOffAttr = attrs.get(ATTR_ON_OFF_STATUS);
            String onOffValue = Boolean.valueOf(on).toString();
            if(onOffAttr == null) {
                attrs.put(ATTR_ON_OFF_STATUS, new DeviceAttribute(ATTR_ON_OFF_STATUS, onOffValue));
            } else {
                onOffAttr.setValue(onOffValue);
            }
        }

        if(!brightnessList.isEmpty()) {
            int sum = 0;
            for (DeviceAttribute tmpAttr : brightnessList) {
                sum += SDKUtils.convert2Int(tmpAttr.getValue());
            }
            // Rounded-up average: brightness 50, 0 (an off member) and 75 give sum 125 over 3, so
            // 41 plus 1 for the remainder, 42.
            int average = sum / brightnessList.size() + ((sum % brightnessList.size() == 0) ? 0 : 1);
            brightness = average;
            DeviceAttribute attr = attrs.get(ATTR_BRIGHTNESS);
            if(attr == null) {
                attrs.put(ATTR_BRIGHTNESS, new DeviceAttribute(ATTR_BRIGHTNESS, Integer.valueOf(brightness).toString()));
            } else {
                attr.setValue(Integer.valueOf(brightness).toString());
            }
        }

        if(!openDegreeList.isEmpty()) {
            int sum = 0;
            for (DeviceAttribute tmpAttr : openDegreeList) {
                sum += SDKUtils.convert2Int(tmpAttr.getValue());
            }
            // Same rounded-up average; e.g. 30 and 45 give 75 / 2 = 37, plus 1, 38.
            int average = sum / openDegreeList.size() + ((sum % openDegreeList.size() == 0) ? 0 : 1);
            openDegree = average;
            DeviceAttribute attr = attrs.get(ATTR_OPEN_DEGREE);
            if(attr == null) {
                attrs.put(ATTR_OPEN_DEGREE, new DeviceAttribute(ATTR_OPEN_DEGREE, Integer.valueOf(openDegree).toString()));
            } else {
                attr.setValue(Integer.valueOf(openDegree).toString());
            }
        }

        // 按组内成员的 setLightMode 合并出组的灯光模式
        if(setLightModeExist) {
            uSDKLogger.d("groupDevice<%s>: setLightMode1(%b)、 setLightMode2(%b)、 setLightMode3(%b)", device.getDevId(), mode1, mode2, mode3);
            // Only mode 3 gives "3" with the last updated work mode or else lightModeResoluteAttr;
            // mode 1 without 2 gives "1" even if mode 3 is present; mode 2 without 1 gives "2";
            // modes 1 and 2 together, or only unmatched values, give "0".
            if(mode3 && !mode1 && !mode2) {
                attrs.put(ATTR_SET_LIGHT_MODE, new DeviceAttribute(ATTR_SET_LIGHT_MODE, "3"));
                if(!TextUtils.isEmpty(lastUpdatedWorkMode)){
                    attrs.put(ATTR_LIGHT_WORK_MODE, new DeviceAttribute(ATTR_LIGHT_WORK_MODE, lastUpdatedWorkMode));
                    uSDKLogger.d("set lightWorkMode to lastUpdated device<%s> attr value:%s", lastUpdatedId, lastUpdatedWorkMode);
                } else {
                    attrs.put(ATTR_LIGHT_WORK_MODE, new DeviceAttribute(ATTR_LIGHT_WORK_MODE, lightModeResoluteAttr));
                }
            } else if(mode1 && !mode2) {
                attrs.put(ATTR_SET_LIGHT_MODE, new DeviceAttribute(ATTR_SET_LIGHT_MODE, "1"));
                attrs.put(ATTR_LIGHT_WORK_MODE, new DeviceAttribute(ATTR_LIGHT_WORK_MODE, "1"));
            } else if(mode2 && !mode1) {
                attrs.put(ATTR_SET_LIGHT_MODE, new DeviceAttribute(ATTR_SET_LIGHT_MODE, "2"));
                attrs.put(ATTR_LIGHT_WORK_MODE, new DeviceAttribute(ATTR_LIGHT_WORK_MODE, "2"));
            } else {
                attrs.put(ATTR_SET_LIGHT_MODE, new DeviceAttribute(ATTR_SET_LIGHT_MODE, "0"));
                attrs.put(ATTR_LIGHT_WORK_MODE, new DeviceAttribute(ATTR_LIGHT_WORK_MODE, "0"));
            }
        }

        uSDKLogger.d("group device<%s>, type:%s: attrs = %s!", device.getDevId(), device.getDeviceType2(), attrs);
        // The whole merged map goes to the group service at once, including attributes copied
        // unchanged from the group device.
        group.pushAttributes(device, new ArrayList<>(attrs.values()));
    }

    @Override
    public void unregister(){
        uSDKLogger.i("destroy BleMeshGroupStatusHandler device<id=%s> !!", device.getDevId());
        // Only removes the listener; a merge already queued on the executor isn't touched here.
        ControlBaseNotifier.getInstance().rmNotifier(attrListener);
    }
}
