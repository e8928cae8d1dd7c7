/*
 * Updates the cached card status and card order of a family's devices from the requested big,
 * middle and small card lists and the order list, then asks the family data source to apply the
 * same change remotely. createOperation runs the cache update synchronously first, so the store
 * write and NOTIFY_REFRESH_DEVICE_CACHE_LIST happen before the remote observable is subscribed,
 * regardless of its result. Own devices get DI-Product.cardStatus and DI-Product.cardSort written
 * into their DeviceInfoImpl. Shared devices have the matching entries of their shared card info
 * list changed instead.
 */
package com.galdarix.uhome.uplus.foundation.operator.family;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.UpUserDomainProvider;
import com.galdarix.uhome.uplus.foundation.device.DeviceCardInfo;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.device.impl.DeviceCardInfoImpl;
import com.galdarix.uhome.uplus.foundation.device.impl.DeviceInfoImpl;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.event.Event;
import com.galdarix.uhome.uplus.foundation.operator.Operator;
import com.galdarix.uhome.uplus.foundation.operator.OperatorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardStatusArgs;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备卡片状态操作类(刷新卡片状态) 。
 */
public class DeviceCardStatusOp extends Operator<String> {

    /**
     * Key handed to the Operator base constructor to identify this operation.
     */
    public static final String OP_KEY = "op-device_card_status";

    public DeviceCardStatusOp(UpUserDomainProvider userDomainProvider) {
        super(OP_KEY, userDomainProvider);
    }

    @Override
    public Observable<UpBaseResult<String>> createOperation(OperatorArgs operatorArgs) {
        // Callers must pass DeviceCardStatusArgs; other argument types fail this cast.
        DeviceCardStatusArgs args = (DeviceCardStatusArgs) operatorArgs;
        modifyDeviceListCacheAndNotify(args);
        return userDomainProvider.provideFamilyDataSource().operateDeviceCardStatus(args);
    }

    /**
     * Walks the whole cached device list, edits matching infos in place and writes every non-null
     * info back, so devices of other families are stored unchanged. Null args or a null device
     * list return before any store write or event.
     */
    private void modifyDeviceListCacheAndNotify(DeviceCardStatusArgs args){
        UpUserDomainLog.logger().debug("DeviceCardStatusOp.modifyDeviceListCache args = {}", args);
        if(args == null){
            return;
        }
        List<Device> list = userDomainProvider.provideUpUserDomainStore().getDeviceList(null);
        List<DeviceInfo> infoList = new ArrayList<>();
        if(list == null){
            return;
        }
        for(Device device : list){
            if(device != null && device.getInfo() != null){
                infoList.add(device.getInfo());
                // A shared device keeps one card info per family it is shared into. Each entry
                // whose family id matches is updated, and the continue below leaves the device's
                // own DI-Product fields untouched.
                if(device.getInfo().getSharedDeviceFlag()){
                    //是否是共享设备，共享设备卡片信息中解析出相应的卡片，更新状态，序列
                    List<DeviceCardInfo> cardInfoList = device.getInfo().getShareDeviceCardInfoList();
                    if(cardInfoList != null && !cardInfoList.isEmpty()){
                        for(DeviceCardInfo cardInfo : cardInfoList){
                            if(cardInfo != null && UpBaseHelper.equals(cardInfo.familyId(), args.getFamilyId())){
                                DeviceCardInfoImpl deviceCardInfo = (DeviceCardInfoImpl) cardInfo;
                                //更新卡片状态
                                if(args.getBigCardList() == null ||
                                        args.getMiddleCardList() == null ||
                                        args.getSmallCardList() == null){
                                    //不处理
                                }else if(args.getBigCardList().contains(device.deviceId())){
                                    deviceCardInfo.setCardStatus(2);
                                }else if(args.getSmallCardList().contains(device.deviceId())){
                                    deviceCardInfo.setCardStatus(0);
                                }else if(args.getMiddleCardList().contains(device.deviceId())){
                                    deviceCardInfo.setCardStatus(1);
                                }
                                //更新卡片排序
                                if(args.getCardOrderList() != null && !args.getCardOrderList().isEmpty()){
                                    // The card sort is the device's position in the order list:
                                    // with order a, b, c, device c gets 2. Devices absent from the
                                    // list keep their previous sort.
                                    int index = args.getCardOrderList().indexOf(device.deviceId());
                                    if(index >= 0){
                                        deviceCardInfo.setCardSort(index);
                                    }
                                }
                            }
                        }
                    }
                    continue;
                }
                if(UpBaseHelper.equals(device.getInfo().familyId(), args.getFamilyId())){
                    DeviceInfoImpl deviceInfo = (DeviceInfoImpl) device.getInfo();
                    //更新卡片状态
                    if(args.getBigCardList() == null ||
                            args.getMiddleCardList() == null ||
                            args.getSmallCardList() == null){
                        //不处理
                    }else if(args.getBigCardList().contains(device.deviceId())){
                        deviceInfo.putInfo("DI-Product.cardStatus", 2);
                    }else if(args.getSmallCardList().contains(device.deviceId())){
                        deviceInfo.putInfo("DI-Product.cardStatus", 0);
                    }else if(args.getMiddleCardList().contains(device.deviceId())){
                        deviceInfo.putInfo("DI-Product.cardStatus", 1);
                    }
                    //更新卡片排序
                    if(args.getCardOrderList() != null && !args.getCardOrderList().isEmpty()){
                        int index = args.getCardOrderList().indexOf(device.deviceId());
                        if(index >= 0){
                            deviceInfo.putInfo("DI-Product.cardSort", index);
                        }
                    }
                }
            }
        }
        // The store receives every collected info, including devices that matched no list.
        userDomainProvider.provideUpUserDomainStore().updateDeviceList(infoList);
        UpUserDomainLog.logger().debug("DeviceCardStatusOp sendEvent -> NOTIFY_REFRESH_DEVICE_CACHE_LIST");
        userDomainProvider.provideEventManager().sendEvent(Event.NOTIFY_REFRESH_DEVICE_CACHE_LIST);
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
