/*
 * Sets or clears the aggregation parent id on the cached devices of one family according to the
 * requested aggregation cards, then asks the family data source to perform the same aggregation
 * remotely. createOperation runs the cache update synchronously before it returns the data-source
 * observable, so the cache change and the refresh event happen before the remote call is
 * subscribed and whatever its outcome. The cache step edits each DeviceInfoImpl in place, writes
 * the full device info list back to the store and sends NOTIFY_REFRESH_DEVICE_CACHE_LIST.
 * getAppParentId supplies the parent id that each card type maps to.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.device.impl.DeviceInfoImpl;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardAggregationArgs;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备卡片聚合操作类。
 */
public class DeviceCardAggregationOp extends Operator<String> {

    /**
     * Key handed to the Operator base constructor to identify this operation.
     */
    public static final String OP_KEY = "op-device_card_aggregation";

    public DeviceCardAggregationOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // The cast means callers must pass DeviceCardAggregationArgs; any other OperatorArgs type
        // throws ClassCastException here.
        DeviceCardAggregationArgs args = (DeviceCardAggregationArgs) operatorArgs;
        modifyDeviceListCacheAndNotify(args);
        return userDomainProvider.provideFamilyDataSource().operateDeviceCardAggregation(args);
    }

    /**
     * 根据聚合卡片参数，添加/清除相应设备对象中的聚合上级ID，并更新设备缓存；
     * 然后发送NOTIFY_REFRESH_DEVICE_CACHE_LIST事件。
     * @param args 设备卡片聚合操作参数
     */
    private void modifyDeviceListCacheAndNotify(DeviceCardAggregationArgs args){
        UpUserDomainLog.logger().debug("DeviceCardAggregationOp.modifyDeviceListCache args = {}", args);
        // Null args or a null or empty card list skip the whole cache update, including the store
        // write and the event.
        if(args != null && args.getAggCard() != null && !args.getAggCard().isEmpty()){
            List<Device> list = userDomainProvider.provideUpUserDomainStore().getDeviceList(null);
            List<DeviceInfo> infoList = new ArrayList<>();
            // Returning here also skips updateDeviceList and the refresh event.
            if(list == null){
                return;
            }
            for(Device device : list){
                if(device != null && device.getInfo() != null){
                    // Every non-null device info is collected, not only those of the target
                    // family, so the store receives the complete device list back.
                    infoList.add(device.getInfo());
                    if(UpBaseHelper.equals(device.getInfo().familyId(), args.getFamilyId())){
                        DeviceInfoImpl deviceInfo = (DeviceInfoImpl) device.getInfo();
                        // Cards are scanned in order: a card whose sort list holds the device sets
                        // its parent id and ends the scan, and earlier non-matching cards may
                        // first clear an id they own. Example: device D has parent lightAggIdF1,
                        // and the cards are type "0" without D, then type "1" with D; the first
                        // card clears the id and the second sets curtainAggIdF1.
                        for(DeviceCardAggregationArgs.AggCard card : args.getAggCard()){
                            if(card != null && card.getSortList() != null){
                                List<String> sortList = card.getSortList();
                                UpUserDomainLog.logger().debug("DeviceCardAggregationOp aggType == {}, sortList.size = {}", card.getAggType(), sortList.size());
                                if(sortList.contains(device.deviceId())){
                                    String appParentId = getAppParentId(card.getAggType(), args.getFamilyId());
                                    UpUserDomainLog.logger().debug("DeviceCardAggregationOp set AggParentId == {}", appParentId);
                                    deviceInfo.putInfo("DI-Product.aggregationParentId", appParentId);
                                    break;
                                }else if(UpBaseHelper.equals(getAppParentId(card.getAggType(), args.getFamilyId()),
                                        deviceInfo.getAggregationParentId())){
                                    UpUserDomainLog.logger().debug("DeviceCardAggregationOp clear AggParentId deviceId =={}", deviceInfo.deviceId());
                                    deviceInfo.putInfo("DI-Product.aggregationParentId", "");
                                }
                            }
                        }
                    }
                }
            }
            userDomainProvider.provideUpUserDomainStore().updateDeviceList(infoList);
            UpUserDomainLog.logger().debug("DeviceCardAggregationOp sendEvent -> NOTIFY_REFRESH_DEVICE_CACHE_LIST");
            userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_DEVICE_CACHE_LIST);
        }
    }

    /**
     * 根据卡片类型生成相应的聚合卡片设备父Id
     * @param aggType 卡片类型
     * @param familyId 家庭Id
     * @return 聚合卡片设备父Id，未知类型时为空字符串
     */
    private String getAppParentId(String aggType, String familyId) {
        // Concatenates a per-type prefix with the family id; for example aggType "2" with family
        // F1 gives envAggIdF1.
        String appParentId = "";
        switch (aggType) {
            case "0":
                appParentId = "lightAggId" + familyId;
                break;
            case "1":
                appParentId = "curtainAggId" + familyId;
                break;
            case "2":
                appParentId = "envAggId" + familyId;
                break;
            case "3":
                appParentId = "nonnetAggId" + familyId;
                break;
            case "4":
                appParentId = "offlineAggId" + familyId;
                break;
            case "5":
                appParentId = "cameraAggId" + familyId;
                break;
            default:
                break;
        }
        return appParentId;
    }

    /**
     * 是否支持多重回调(子类可重写)
     *
     * @return boolean
     */
    @Override
    protected boolean supportMultiCallback() {
        return false;
    }
}
