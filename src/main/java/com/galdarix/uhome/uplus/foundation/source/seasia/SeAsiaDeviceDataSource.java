/*
 * Serves device data for the overseas account system through a lazily built Retrofit API.
 * refreshDeviceList fetches the device list for the configured country code and converts each
 * server record into a DeviceInfo keyed by "DI-..." info names, while modifyDeviceName sends a
 * rename request. Both paths start from getDeviceApi, which creates the API on first subscription
 * and caches it in an atomic reference shared by all later calls; the host is picked from the
 * domain environment given to the constructor. Each server reply becomes an UpBaseResult, either
 * success or failure, and a failure carries the server's return code and message.
 */
package com.galdarix.uhome.uplus.foundation.source.seasia;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.seasia.SeAsiaServer;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.device.impl.DeviceInfoImpl;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceInfoArgs;
import com.galdarix.uhome.uplus.foundation.source.DeviceDataSource;
import com.galdarix.uhome.uplus.foundation.source.seasia.device.SeAsiaDeviceApi;
import com.galdarix.uhome.uplus.foundation.source.seasia.device.SeAsiaGetDeviceListRespBody;
import com.galdarix.uhome.uplus.foundation.source.seasia.device.SeAsiaModifyDeviceInfoReqBody;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 海外账号体系的数据仓储类，主要处理设备相关接口
 */
public class SeAsiaDeviceDataSource extends SeAsiaBaseRepository implements DeviceDataSource {

    /**
     * Empty until the first successful tryGetDeviceApi. If creation throws, it stays empty and the
     * next call tries again.
     */
    private final AtomicReference<SeAsiaDeviceApi> seAsiaDeviceApiRef = new AtomicReference<>();
    private final UpUserDomainEnv domainEnv;

    public SeAsiaDeviceDataSource(UpUserDomainEnv domainEnv) {
        this.domainEnv = domainEnv;
    }

    @Override
    public Observable<UpBaseResult<List<DeviceInfo>>> refreshDeviceList() {
        return requestDeviceList();
    }

    @Override
    public Observable<UpBaseResult<String>> modifyDeviceName(DeviceInfoArgs deviceInfoArgs, String deviceName) {
        // The type and family IDs are read from the argument map under "arg-type-id" and
        // "arg-family-id", and a key absent from the map leaves that field null in the request.
        final String deviceId = deviceInfoArgs.getDeviceId();
        SeAsiaModifyDeviceInfoReqBody req = new SeAsiaModifyDeviceInfoReqBody();
        req.setDeviceId(deviceId);
        req.setDeviceName(deviceName);
        req.setTypeId(deviceInfoArgs.getArgMap().get("arg-type-id"));
        req.setFamilyId(deviceInfoArgs.getArgMap().get("arg-family-id"));

        // The body is built before subscription, so its values are fixed when this method is
        // called, while the country code is read from SeAsiaConfig only when the call actually
        // runs.
        return getDeviceApi()
                .flatMap(seAsiaDeviceApi -> seAsiaDeviceApi.updateDeviceName(SeAsiaConfig.getInstance().getSeaCountryCode(),req))
                .map(resp -> resp.isSuccess() ?
                        createSuccessResult(deviceId) :
                        new UpBaseResult<String>(UpBaseCode.FAILURE, deviceId, resp.getRetCode(), resp.getRetInfo())
                );
    }

    @Override
    public Observable<UpBaseResult<List<DeviceInfo>>> getGroupDeviceList(String familyId, String roomId) {
        // 不支持
        return createUnsupportedObservable(Collections.emptyList());
    }

    @Override
    public Observable<UpBaseResult<String>> updateAndCheckDeviceName(DeviceInfoArgs deviceInfoArgs, String deviceName,
                                                                     boolean isUpCsdkMatchDevice, String oldDeviceName) {
        return null;
    }

    /**
     * Being synchronized makes concurrent first callers wait, so only one of them creates the API
     * and the others find it already in the reference.
     */
    private synchronized SeAsiaDeviceApi tryGetDeviceApi() {
        SeAsiaDeviceApi seAsiaDeviceApi = seAsiaDeviceApiRef.get();
        if (null == seAsiaDeviceApi) {

            // Only SE_ASIA_TEST selects the test host; every other value, including null, selects
            // the other host.
            String baseUrl = this.domainEnv == UpUserDomainEnv.SE_ASIA_TEST ? "https://sea-test.example/" : "https://sea.example/";
            seAsiaDeviceApi = UpCloud.getInstance().createRetrofitApi(SeAsiaServer.class, baseUrl, SeAsiaDeviceApi.class);
            seAsiaDeviceApiRef.set(seAsiaDeviceApi);
        }
        return seAsiaDeviceApi;
    }

    private Observable<SeAsiaDeviceApi> getDeviceApi() {
        // Creation is deferred to subscription and runs on the subscriber's thread. If
        // createRetrofitApi throws, Observable.create routes the exception to onError instead of
        // letting it escape this method.
        return Observable.create(seAsiaDeviceApiObservableEmitter -> {
            seAsiaDeviceApiObservableEmitter.onNext(tryGetDeviceApi());
            seAsiaDeviceApiObservableEmitter.onComplete();
        });
    }

    /**
     * 获取设备列表
     * @return 设备列表
     */
    private Observable<UpBaseResult<List<DeviceInfo>>> requestDeviceList() {
        // On success, a null data object yields an empty device list. On failure, the data is null
        // and the server's code and message are kept.
        return getDeviceApi()
                .flatMap(seAsiaDeviceApi -> seAsiaDeviceApi.getDeviceList(SeAsiaConfig.getInstance().getSeaCountryCode()))
                .map(response -> response.isSuccess() ?
                        createSuccessResult(createDeviceList(response.getData() != null ?
                                response.getData().getDeviceList() : new ArrayList<>())) :
                        new UpBaseResult<>(UpBaseCode.FAILURE, null, response.getRetCode(), response.getRetInfo()));
    }

    /**
     * Returns a new list in every case, so callers never receive null. Null entries and records
     * without a usable device ID are dropped, so the result can be shorter than the input; for
     * example, three records with one null and one blank ID give a list of one.
     */
    private List<DeviceInfo> createDeviceList(List<SeAsiaGetDeviceListRespBody.Device> deviceList) {
        if (deviceList == null) return new ArrayList<>();

        List<DeviceInfo> result = new ArrayList<>(deviceList.size());
        for (SeAsiaGetDeviceListRespBody.Device device : deviceList) {
            if (device == null) continue;

            DeviceInfo deviceInfo = createDeviceInfoForGetList(device);
            if (deviceInfo == null) continue;

            result.add(deviceInfo);
        }
        return result;
    }

    private DeviceInfo createDeviceInfoForGetList(SeAsiaGetDeviceListRespBody.Device device) {
        // This assumes baseInfo and extendedInfo are not null. Only ownerInfo and permission are
        // checked for null below.
        String deviceId = device.getBaseInfo().getDeviceId();
        // A device ID that UpBaseHelper.isBlank rejects ends the conversion with null, which
        // createDeviceList then skips.
        if (UpBaseHelper.isBlank(deviceId)) return null;

        DeviceInfoImpl deviceInfo = new DeviceInfoImpl();

        deviceInfo.setDeviceId(deviceId);

        // 基础信息
        deviceInfo.putInfo("DI-Basic.deviceId", deviceId);
        deviceInfo.putInfo("DI-Basic.typeId", device.getBaseInfo().getWifiType());
        deviceInfo.putInfo("DI-Basic.typeCode", device.getBaseInfo().getDeviceType());
        // This key is always present with a null value and is never filled from the response.
        deviceInfo.putInfo("DI-Basic.typeName", null);
        deviceInfo.putInfo("DI-Basic.online", device.getBaseInfo().isOnline());
        deviceInfo.putInfo("DI-Basic.displayName", device.getBaseInfo().getDeviceName());

        deviceInfo.putInfo("DI-Basic.room", device.getExtendedInfo().getRoom());
        deviceInfo.putInfo("DI-Basic.roomId", device.getExtendedInfo().getRoomId());
        deviceInfo.putInfo("DI-Basic.parentId", device.getBaseInfo().getParentsDeviceId());

        deviceInfo.putInfo("DI-Basic.deviceRole", device.getBaseInfo().getDeviceRole());
        deviceInfo.putInfo("DI-Basic.deviceRoleType", device.getBaseInfo().getDeviceRoleType());
        deviceInfo.putInfo("DI-Basic.bindTime", device.getBaseInfo().getBindTime());

        // 产品信息
        deviceInfo.putInfo("DI-Product.brand", device.getExtendedInfo().getBrand());
        deviceInfo.putInfo("DI-Product.model", device.getExtendedInfo().getModel());
        deviceInfo.putInfo("DI-Product.productNo", device.getExtendedInfo().getProdNo());
        deviceInfo.putInfo("DI-Product.category", device.getExtendedInfo().getApptypeName());
        deviceInfo.putInfo("DI-Product.categoryCode", device.getExtendedInfo().getApptypeCode());
        deviceInfo.putInfo("DI-Product.image1", device.getExtendedInfo().getImageAddr1());

        // 关系
        SeAsiaGetDeviceListRespBody.OwnerInfo ownerInfo = device.getBaseInfo().getOwnerInfo();
        // A missing owner leaves all three owner keys present with null values rather than
        // omitting them.
        deviceInfo.putInfo("DI-Relation.ownerId", ownerInfo == null ? null : ownerInfo.getUserId());
        deviceInfo.putInfo("DI-Relation.ownerPhone", ownerInfo == null ? null : ownerInfo.getMobile());
        deviceInfo.putInfo("DI-Relation.ownerUcUserId", ownerInfo == null ? null : ownerInfo.getUcUserId());
        deviceInfo.putInfo("DI-Relation.familyId", device.getBaseInfo().getFamilyId());

        // 权限信息
        SeAsiaGetDeviceListRespBody.Permission permission = device.getBaseInfo().getPermission();
        // Without permission data the device is treated as owned, with control, edit and view all
        // granted.
        if (permission != null) {
            deviceInfo.putInfo("DI-Permission.authType", permission.getAuthType());
            deviceInfo.putInfo("DI-Permission.ctrl", permission.getAuth().isControl());
            deviceInfo.putInfo("DI-Permission.edit", permission.getAuth().isSet());
            deviceInfo.putInfo("DI-Permission.view", permission.getAuth().isView());
        } else {
            deviceInfo.putInfo("DI-Permission.authType", "owner");
            deviceInfo.putInfo("DI-Permission.ctrl", true);
            deviceInfo.putInfo("DI-Permission.edit", true);
            deviceInfo.putInfo("DI-Permission.view", true);
        }

        return deviceInfo;
    }
}
