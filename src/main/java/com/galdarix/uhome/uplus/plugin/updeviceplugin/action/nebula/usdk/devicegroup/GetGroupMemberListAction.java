/*
 * Answers getGroupMemberListForDevice by listing the members of a device group. It prefers member
 * records from the family device list and falls back to data built directly from uSDK. call reads
 * the uSDK group members into DeviceBaseInfo entries and stores the request's deviceId in a field.
 * handleResult later reads that field, so it relies on call's Observable having emitted first.
 * When the group device has a family id, the family's member list is filtered by deviceGroupId,
 * matched against the uSDK list and converted to JSON with connection data. An empty family id, a
 * missing device, no match or a lookup error each fall back to handleDeviceBaseInfoListResult.
 */
package com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup;

import com.galdarix.uhome.updevice.common.UpDeviceResult;
import com.galdarix.uhome.updevice.device.UpDevice;
import com.galdarix.uhome.updevice.entity.UpDeviceBaseInfo;
import com.galdarix.uhome.updevice.entity.impl.DeviceBaseInfo;
import com.galdarix.uhome.updevice.toolkit.usdk.delegate.UsdkDeviceDelegate;
import com.galdarix.uhome.uplus.plugin.basecore.PluginPlatform;
import com.galdarix.uhome.uplus.plugin.basecore.utils.JsonUtil;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpDeviceNotFoundException;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.UpPluginDeviceManager;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.CallUsdkDeviceAction;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.adapter.SeverAndUsdkUpDeviceToJsonArrayWithConnectionAdapter;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.DeviceHelper;
import com.galdarix.uhome.uplus.plugin.updeviceplugin.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupMemberListAction extends AbstractDeviceGroupAction<List<UpDeviceBaseInfo>> {

    public final static String NAME = "com.galdarix.uhome.uplus.plugin.updeviceplugin.action.nebula.usdk.devicegroup.GetGroupMemberListAction";
    public static final String ACTION = "getGroupMemberListForDevice";

    /**
     * Shared state between the two callbacks: it is set inside call's Observable and read by
     * handleResult. It holds the id from the latest request to reach that point.
     */
    private String deviceId;

    private CallUsdkDeviceAction.CallInterface<List<UpDeviceBaseInfo>> call = new CallUsdkDeviceAction.CallInterface<List<UpDeviceBaseInfo>>() {
        @Override
        public Observable<UpDeviceResult<List<UpDeviceBaseInfo>>> call(final UsdkDeviceDelegate usdkDeviceDelegate, final JSONObject data) {

            return Observable.create(emitter -> {
                List<UpDeviceBaseInfo> baseInfoList = new ArrayList<>();
                // A null member list still yields an empty list and a SUCCESS result.
                List<UsdkDeviceDelegate> usdkDeviceDelegateList = usdkDeviceDelegate.getGroupMemberList();
                if (usdkDeviceDelegateList != null) {
                    for (final UsdkDeviceDelegate delegate : usdkDeviceDelegateList) {
                        DeviceBaseInfo baseInfo = convertUsdkDevToDevBaseInfo(delegate);
                        // convertUsdkDevToDevBaseInfo returns null only for a null delegate, so
                        // every non-null member is kept.
                        if (baseInfo == null) {
                            continue;
                        }
                        baseInfoList.add(baseInfo);
                    }
                }
                UpDeviceResult result;
                result = new UpDeviceResult<>(UpDeviceResult.ErrorCode.SUCCESS, baseInfoList);

                Log.logger().info("GetGroupMemberList.execute end, baseInfoList.size() = {}, result = {} ",
                        baseInfoList.size(), result.toString());
                // The id is stored just before emitting, so that handleResult, which runs after
                // the emission, can find the group device.
                deviceId = JsonUtil.optString(data, "deviceId");
                emitter.onNext(result);
                emitter.onComplete();
            });
        }

        @Override
        public void handleResult(List<UpDeviceBaseInfo> baseInfoList) throws JSONException {
            try {
                // getDevice can throw UpDeviceNotFoundException, which is caught below so that the
                // uSDK-only list is returned instead.
                String familyId = DeviceHelper.getDeviceFamilyId(DeviceHelper.getDevice(deviceId));
                if (familyId == null || "".equals(familyId)) {
                    handleDeviceBaseInfoListResult(baseInfoList);
                    return;
                }
                UpPluginDeviceManager.getInstance().getDeviceManager().getGroupMemberList(familyId)
                .map(result -> {
                    // If the family has no devices, the result is an empty list, and the
                    // subscriber treats that as the fallback case.
                    if (result.getExtraData().size() == 0) {
                        return new ArrayList<UpDevice>();
                    }
                    List<UpDevice> newdevs = new ArrayList<>();
                    for (UpDevice upDevice : result.getExtraData()) {
                        //没有devicegroupid代表是父设备根据结果返回参数判断是否跳过
                        Object deviceGroupId = upDevice.getInfo().getExtra("DI-Basic.deviceGroupId");
                        //判断非null兼容没有devicegroupid情况
                        if (deviceGroupId!=null) {
                            // Only devices that name this group as their deviceGroupId are kept.
                            // Devices without that extra are skipped.
                            if (upDevice.getInfo().getExtra("DI-Basic.deviceGroupId").equals(deviceId)) {
                                newdevs.add(upDevice);
                            }
                        }
                    }

                    List<UpDevice> newUpdevs = new ArrayList<>();
                    // The output follows the order of baseInfoList, and each matched family device
                    // gets the uSDK base info merged in by updateBaseInfo. For example, uSDK
                    // members A and B with only B in the filtered family list gives one result, B.
                    for (UpDeviceBaseInfo baseInfo : baseInfoList) {
                        for (UpDevice upDevice : newdevs) {
                            if (baseInfo.deviceId() != null && baseInfo.deviceId().equals(upDevice.deviceId())) {
                                upDevice.getInfo().updateBaseInfo(baseInfo);
                                newUpdevs.add(upDevice);
                            }
                        }
                    }
                    return newUpdevs;
                })
                        .subscribeOn(UpPluginDeviceManager.getInstance().getScheduler().io())
                        .observeOn(UpPluginDeviceManager.getInstance().getScheduler().ui())
                        .subscribe(result -> {
                            Log.logger().info("GetGroupMemberList.execute server data end, result.size() = {}, result = {} ",
                                    result.size(), result.toString());
                            // If nothing matched on the server side, the uSDK-only list is
                            // returned instead.
                            if (result.size() == 0) {
                                handleDeviceBaseInfoListResult(baseInfoList);
                            } else {
                                JSONArray resultObj = SeverAndUsdkUpDeviceToJsonArrayWithConnectionAdapter.execute(result);
                                invokeSuccessResult(resultObj);
                            }
                        }, throwable -> {
                            // A failed family lookup is logged and still answered with the
                            // uSDK-only list, not with an error.
                            Log.logger().error("GetGroupMemberList.execute server data failed", throwable);
                            handleDeviceBaseInfoListResult(baseInfoList);
                        });
            } catch (UpDeviceNotFoundException e) {
                handleDeviceBaseInfoListResult(baseInfoList);
            }

        }
    };

    /**
     * Builds base info with a fixed protocol string. A null type becomes an empty string, and the
     * parent id and sub id stay null unless the device has a parent.
     */
    private DeviceBaseInfo convertUsdkDevToDevBaseInfo(UsdkDeviceDelegate device) {
        if (device == null) {
            return null;
        }
        String devId = device.getDeviceId();
        String deviceType = device.getType() != null ? device.getType() : "";
        String parentDevId = null;
        String subDevId = null;
        if (device.getParentDevice() != null) {
            parentDevId = device.getParentDevice().getDeviceId();
            // The numeric sub-device id is kept as text, so 3 becomes "3".
            subDevId = Integer.toString(device.getSubDeviceId());
        }
        DeviceBaseInfo baseInfo = new DeviceBaseInfo("haier-usdk", devId, device.getUplusId(),
                deviceType, device.getTypeCode(),
                device.getModel(), device.getProductCode(), parentDevId, subDevId);

        return baseInfo;
    }

    public GetGroupMemberListAction(PluginPlatform pluginPlatform) {
        super(pluginPlatform);
        this.setCallInterface(this.call);
    }

    @Override
    public String getAction() {
        return ACTION;
    }
}
