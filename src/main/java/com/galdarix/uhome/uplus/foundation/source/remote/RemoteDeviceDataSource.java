/*
 * Fetches and edits the user's devices over a remote HTTP API and turns server replies into
 * UpBaseResult values. Each public method builds its request, gets a cached Retrofit DeviceApi
 * through a lazily evaluated Observable, sends the call, and maps the reply body to either a
 * success result or a FAILURE result carrying the server's retCode and retInfo. Two clients are
 * kept, one built with UplusAppServer and one with WisdomApiServer; the full list refresh and both
 * rename calls use the second, and the group list uses the first. List replies are converted entry
 * by entry into DeviceInfoImpl objects keyed by "DI-" prefixed names, with sharing support and
 * permissions derived along the way.
 */
package com.galdarix.uhome.uplus.foundation.source.remote;

import android.text.TextUtils;

import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.appserver.UplusAppServer;
import com.galdarix.uhome.upcloud.wisdomapi.WisdomApiServer;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainLog;
import com.galdarix.uhome.uplus.foundation.device.DeviceInfo;
import com.galdarix.uhome.uplus.foundation.device.impl.DeviceInfoImpl;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceInfoArgs;
import com.galdarix.uhome.uplus.foundation.source.BaseRepository;
import com.galdarix.uhome.uplus.foundation.source.DeviceDataSource;
import com.galdarix.uhome.uplus.foundation.source.remote.device.DeviceApi;
import com.galdarix.uhome.uplus.foundation.source.remote.device.GetDeviceListRespBody;
import com.galdarix.uhome.uplus.foundation.source.remote.device.ModifyDeviceNameReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.device.UpdateAndCheckDeviceNameReqBody;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class RemoteDeviceDataSource extends BaseRepository implements DeviceDataSource {

    /**
     * Cache for the client built with UplusAppServer; filled on first use by tryGetDeviceApi and
     * reused for the life of this object.
     */
    private final AtomicReference<DeviceApi> deviceApiRef = new AtomicReference<>();
    /**
     * Same kind of cache for the WisdomApiServer client, filled by tryGetDeviceApiSign256; the two
     * caches never hold the same instance.
     */
    private final AtomicReference<DeviceApi> deviceApiRefSign256 = new AtomicReference<>();
    /**
     * Fixed at construction, so every client created here points at the same base URL.
     */
    private final UpUserDomainEnv domainEnv;

    public RemoteDeviceDataSource(UpUserDomainEnv domainEnv) {
        this.domainEnv = domainEnv;
    }

    /**
     * Observable.create runs its body only on subscription, so the client is looked up or built on
     * the subscribing thread, not when this method is called; each subscription emits one client
     * and completes.
     */
    private Observable<DeviceApi> getDeviceApi(){
        return Observable.create(emitter -> {
            emitter.onNext(tryGetDeviceApi());
            emitter.onComplete();
        });
    }

    /**
     * Deferred the same way as getDeviceApi, but yields the WisdomApiServer client.
     */
    private Observable<DeviceApi> getDeviceApiSign256(){
        return Observable.create(emitter -> {
            emitter.onNext(tryGetDeviceApiSign256());
            emitter.onComplete();
        });
    }

    private String getDeviceBaseUrl(){
        // Only CHINA_TEST selects the test host; every other environment value, null included,
        // gets the default host.
        return domainEnv == UpUserDomainEnv.CHINA_TEST ? "https://device-test.example/" : "https://device.example/";
    }

    /**
     * The synchronized modifier plus the null check ensure that concurrent first subscribers build
     * only one client and later calls get the cached one; both getters lock the same monitor,
     * this.
     */
    private synchronized DeviceApi tryGetDeviceApi(){
        DeviceApi api = deviceApiRef.get();
        if(api == null){
            api = UpCloud.getInstance().createRetrofitApi(UplusAppServer.class, getDeviceBaseUrl(), DeviceApi.class);
            deviceApiRef.set(api);
        }
        return api;
    }

    /**
     * Same lazy creation as tryGetDeviceApi; only the server class passed to createRetrofitApi
     * differs.
     */
    private synchronized DeviceApi tryGetDeviceApiSign256(){
        DeviceApi api = deviceApiRefSign256.get();
        if(api == null){
            api = UpCloud.getInstance().createRetrofitApi(WisdomApiServer.class, getDeviceBaseUrl(), DeviceApi.class);
            deviceApiRefSign256.set(api);
        }
        return api;
    }

    @Override
    public Observable<UpBaseResult<List<DeviceInfo>>> refreshDeviceList() {

        // Requests the device list with the current gray mode from UpUserDomainInjection and the
        // literal "ALL"; nothing is sent until the returned Observable is subscribed.
        Observable<GetDeviceListRespBody> getDeviceList = getDeviceApiSign256()
                .flatMap(api-> api.getDeviceList(UpUserDomainInjection.getGrayMode(),"ALL"));

        // retryWithStepDelay from BaseRepository wraps the whole request chain, client lookup
        // included, before the reply body is mapped.
        return retryWithStepDelay(getDeviceList)
                .map(body -> {
                    // A successful body yields the converted list, which can be shorter than the
                    // server's list or empty; a failed one yields FAILURE with null data plus the
                    // server's code and message.
                    if(body.isSuccess()){
                        List<DeviceInfo> deviceInfoList = createDeviceList(body.getData().getDeviceList());
                        return createSuccessResult(deviceInfoList);
                    }
                    return new UpBaseResult<List<DeviceInfo>>(UpBaseCode.FAILURE, null, body.getRetCode(), body.getRetInfo());
                });
    }

    @Override
    public Observable<UpBaseResult<String>> modifyDeviceName(DeviceInfoArgs deviceInfoArgs, String newName) {
        // Keys absent from the arg map leave the matching request fields null, since Map.get
        // returns null for a missing mapping; only the device id comes from a dedicated getter.
        String deviceId = deviceInfoArgs.getDeviceId();
        ModifyDeviceNameReqBody reqBody = new ModifyDeviceNameReqBody();
        reqBody.setDeviceId(deviceId);
        Map<String, String> argMap = deviceInfoArgs.getArgMap();
        String familyId = argMap.get("arg-family-id");
        reqBody.setFamilyId(familyId);
        reqBody.setOldName(argMap.get("arg-device-name"));
        reqBody.setDeviceNetType(argMap.get("arg-device-net-type"));
        reqBody.setProdNo(argMap.get("arg-device-prod-no"));
        reqBody.setNewName(newName);
        // Unlike the list calls, this chain has no retry wrapper, so an error from client creation
        // or the call reaches the subscriber directly.
        return getDeviceApiSign256()
                .flatMap(api->api.updateDeviceName(reqBody))
                .map(body -> {
                    if (body.isSuccess()) {
                        return createSuccessResult(deviceId);
                    } else {
                        // Even on failure the result carries deviceId as its data, letting callers
                        // tell which device the rename was for.
                        return new UpBaseResult<String>(UpBaseCode.FAILURE, deviceId, body.getRetCode(),
                                body.getRetInfo());
                    }
                });
    }

    /**
     * Works like modifyDeviceName but builds an UpdateAndCheckDeviceNameReqBody that also carries
     * checkLevel2 and type as given; the network type and product number from the arg map are not
     * sent here.
     */
    @Override
    public Observable<UpBaseResult<String>> updateAndCheckDeviceName(DeviceInfoArgs deviceInfoArgs, String newName, boolean checkLevel2, String type) {
        String deviceId = deviceInfoArgs.getDeviceId();
        UpdateAndCheckDeviceNameReqBody reqBody = new UpdateAndCheckDeviceNameReqBody();
        reqBody.setDeviceId(deviceId);
        Map<String, String> argMap = deviceInfoArgs.getArgMap();
        String familyId = argMap.get("arg-family-id");
        reqBody.setFamilyId(familyId);
        reqBody.setOldDeviceName(argMap.get("arg-device-name"));
        reqBody.setDeviceName(newName);
        reqBody.setCheckLevel2(checkLevel2);
        reqBody.setType(type);
        return getDeviceApiSign256()
                .flatMap(api->api.updateAndCheckDeviceName(reqBody))
                .map(body -> {
                    if (body.isSuccess()) {
                        return createSuccessResult(deviceId);
                    } else {
                        // Failure again carries deviceId, matching modifyDeviceName so callers can
                        // treat both replies alike.
                        return new UpBaseResult<String>(UpBaseCode.FAILURE, deviceId,
                                body.getRetCode(), body.getRetInfo());
                    }
                });
    }

    @Override
    public Observable<UpBaseResult<List<DeviceInfo>>> getGroupDeviceList(String familyId, String groupId) {

        // Uses the UplusAppServer client, unlike refreshDeviceList, and passes familyId and
        // groupId through unchanged.
        Observable<GetDeviceListRespBody> getDeviceList = getDeviceApi()
                .flatMap(api-> api.getGroupDeviceList(familyId,groupId));
        // Same retry wrapping and success or failure mapping as refreshDeviceList.
        return retryWithStepDelay(getDeviceList)
                .map(body -> {
                    if(body.isSuccess()){
                        List<DeviceInfo> deviceInfoList = createDeviceList(body.getData().getDeviceList());
                        return createSuccessResult(deviceInfoList);
                    }
                    return new UpBaseResult<List<DeviceInfo>>(UpBaseCode.FAILURE, null, body.getRetCode(), body.getRetInfo());
                });
    }

    /**
     * Preallocates for the server's count, then drops null entries and entries the converter
     * rejects for a blank device id. Example: three entries, one null, one with a blank id and one
     * valid, give a list of one.
     */
    private List<DeviceInfo> createDeviceList(List<GetDeviceListRespBody.Device> deviceList) {
        List<DeviceInfo> deviceInfoList = new ArrayList<>(deviceList.size());
        for (GetDeviceListRespBody.Device temp : deviceList) {
            if (temp == null) {
                continue;
            }
            // Logs every non-null raw entry before conversion, including ones then dropped for a
            // blank id.
            UpUserDomainLog.logger().info("getDeviceList from server deviceInfo={}", temp);
            DeviceInfo info = createDeviceInfoForGetList(temp);
            if (info == null) {
                continue;
            }
            deviceInfoList.add(info);
        }
        return deviceInfoList;
    }

    private DeviceInfo createDeviceInfoForGetList(GetDeviceListRespBody.Device dev) {
        // A blank device id makes the entry unusable; returning null here tells createDeviceList
        // to skip it.
        String devId = dev.getBaseInfo().getDeviceId();
        if (UpBaseHelper.isBlank(devId)) {
            return null;
        }
        DeviceInfoImpl info = new DeviceInfoImpl();
        info.setDeviceId(devId);
        info.putInfo("DI-Basic.deviceId", devId);
        info.putInfo("DI-Basic.typeId", dev.getBaseInfo().getWifiType());
        info.putInfo("DI-Basic.typeCode", dev.getBaseInfo().getDeviceType());
        // typeName is always stored as null by this source, so the key exists but holds no value.
        info.putInfo("DI-Basic.typeName", null);
        info.putInfo("DI-Basic.online", dev.getBaseInfo().isOnline());
        info.putInfo("DI-Basic.displayName", dev.getBaseInfo().getDeviceName());

        // Room data and most product fields come from the extended info block, while identity,
        // role and grouping fields come from the base info block.
        info.putInfo("DI-Basic.room", dev.getExtendedInfo().getRoom());
        info.putInfo("DI-Basic.roomId", dev.getExtendedInfo().getRoomId());
        info.putInfo("DI-Basic.deviceRole", dev.getBaseInfo().getDeviceRole());
        info.putInfo("DI-Basic.deviceRoleType", dev.getBaseInfo().getDeviceRoleType());
        info.putInfo("DI-Basic.subDevIds", dev.getBaseInfo().getSubDeviceIds());
        info.putInfo("DI-Basic.parentId", dev.getBaseInfo().getParentsDeviceId());
        info.putInfo("DI-Basic.bindTime", dev.getBaseInfo().getBindTime());
        info.putInfo("DI-Basic.deviceNetType", dev.getBaseInfo().getDeviceNetType());
        info.putInfo("DI-Basic.deviceGroupId", dev.getBaseInfo().getDeviceGroupId());
        info.putInfo("DI-Basic.deviceGroupType", dev.getBaseInfo().getDeviceGroupType());

        info.putInfo("DI-Product.brand", dev.getExtendedInfo().getBrand());
        info.putInfo("DI-Product.model", dev.getExtendedInfo().getModel());
        info.putInfo("DI-Product.productNo", dev.getExtendedInfo().getProdNo());
        info.putInfo("DI-Product.barcode", dev.getExtendedInfo().getBarcode());
        info.putInfo("DI-Product.category", dev.getExtendedInfo().getApptypeName());
        info.putInfo("DI-Product.categoryCode", dev.getExtendedInfo().getApptypeCode());
        info.putInfo("DI-Product.image1", dev.getExtendedInfo().getImageAddr1());
        info.putInfo("DI-Product.image2", dev.getExtendedInfo().getImageAddr2());
        info.putInfo("DI-Product.bindType", dev.getExtendedInfo().getBindType());
        info.putInfo("DI-Product.categoryGrouping", dev.getExtendedInfo().getCategoryGrouping());
        info.putInfo("DI-Product.accessType", dev.getExtendedInfo().getAccessType());
        info.putInfo("DI-Product.configType", dev.getExtendedInfo().getConfigType());
        info.putInfo("DI-Product.comunicationMode", dev.getExtendedInfo().getComunicationMode());
        info.putInfo("DI-Product.apptypeIcon", dev.getExtendedInfo().getApptypeIcon());
        info.putInfo("DI-Product.noKeepAlive", dev.getExtendedInfo().getNoKeepAlive());
        info.putInfo("DI-Product.twoGroupingName", dev.getExtendedInfo().getTwoGroupingName());
        info.putInfo("DI-Product.cardPageImg", dev.getExtendedInfo().getCardPageImg());
        info.putInfo("DI-Product.cardSort", dev.getExtendedInfo().getCardSort());
        info.putInfo("DI-Product.cardStatus", dev.getExtendedInfo().getCardStatus());
        info.putInfo("DI-Product.aggregationParentId", dev.getExtendedInfo().getAggregationParentId());
        info.putInfo("DI-Product.deviceAggregateType", dev.getExtendedInfo().getDeviceAggregateType());
        info.putInfo("DI-Product.attachmentSortCode", dev.getExtendedInfo().getAttachmentSortCode());
        info.putInfo("DI-Product.reBind", dev.getExtendedInfo().supportRebind());
        info.putInfo("DI-Product.displayedInHomePage", dev.getExtendedInfo().getDisplayedInHomePage());
        info.putInfo("DI-Product.deviceLabel", dev.getExtendedInfo().getDeviceLabel());
        info.putInfo("DI-Product.seriesType", dev.getExtendedInfo().getSeriesType());
        info.putInfo("DI-Product.switchKeySplit", dev.getExtendedInfo().isSwitchKeySplit());
        // The share card list is copied into a new ArrayList only when non-empty; otherwise the
        // setter is not called and DeviceInfoImpl keeps whatever it holds by default.
        List shareDeviceCardInfoList = dev.getExtendedInfo().getShareDeviceCardInfo();
        if(shareDeviceCardInfoList != null && !shareDeviceCardInfoList.isEmpty()) {
            info.setShareDeviceCardInfoList(new ArrayList<>(shareDeviceCardInfoList));
        }
        info.putInfo("DI-Product.sharedDeviceFlag", dev.getExtendedInfo().isSharedDeviceFlag());
        //设置支持分享字段
        info.putInfo("DI-Product.supportShared", getSupportShared(dev));
        GetDeviceListRespBody.OwnerInfo ownerInfo = dev.getBaseInfo().getOwnerInfo();
        // Without owner info the three owner keys are still written, each with a null value.
        info.putInfo("DI-Relation.ownerId", ownerInfo == null ? null : ownerInfo.getUserId());
        info.putInfo("DI-Relation.ownerPhone", ownerInfo == null ? null : ownerInfo.getMobile());
        info.putInfo("DI-Relation.ownerUcUserId", ownerInfo == null ? null : ownerInfo.getUcUserId());
        info.putInfo("DI-Relation.familyId", dev.getBaseInfo().getFamilyId());
        info.putInfo("DI-Relation.familyDeviceName", dev.getBaseInfo().getDevName());

        info.putInfo("DI-Relation.devFloorId", dev.getExtendedInfo().getDevFloorId());
        info.putInfo("DI-Relation.devFloorName", dev.getExtendedInfo().getDevFloorName());
        info.putInfo("DI-Relation.devFloorOrderId", dev.getExtendedInfo().getDevFloorOrderId());

        // Permission flags are read from the nested auth object only when a permission object is
        // present.
        GetDeviceListRespBody.Permission permission = dev.getBaseInfo().getPermission();
        if(permission != null) {
            info.putInfo("DI-Permission.authType", permission.getAuthType());
            info.putInfo("DI-Permission.ctrl", permission.getAuth().isControl());
            info.putInfo("DI-Permission.edit", permission.getAuth().isSet());
            info.putInfo("DI-Permission.view", permission.getAuth().isView());
        } else {
            // A missing permission object is treated as full owner access: authType "owner" with
            // ctrl, edit and view all true.
            info.putInfo("DI-Permission.authType", "owner");
            info.putInfo("DI-Permission.ctrl", true);
            info.putInfo("DI-Permission.edit", true);
            info.putInfo("DI-Permission.view", true);
        }
        return info;
    }

    /**
     * Sharing is supported only when every one of the checks below passes; any single failed check
     * returns false.
     */
    private boolean getSupportShared(GetDeviceListRespBody.Device dev) {
        // Missing base info, extended info or owner info means no sharing, so a device with no
        // owner record is never shareable.
        if(dev == null || dev.getBaseInfo() == null || dev.getExtendedInfo() == null || dev.getBaseInfo().getOwnerInfo() == null) {
            return false;
        }
        boolean deviceShareSupportFlag = dev.getExtendedInfo().isDeviceShareSupportFlag();//设备支持分享
        // Aggregated devices are excluded: the aggregate type must be null or empty.
        boolean deviceAggregateTypeFlag = dev.getExtendedInfo().getDeviceAggregateType() == null ||
                dev.getExtendedInfo().getDeviceAggregateType().isEmpty();

        // Role must be empty, "1" or "2"; any other role value blocks sharing.
        boolean deviceRoleFlag = TextUtils.isEmpty(dev.getBaseInfo().getDeviceRole()) ||
                "1".equals(dev.getBaseInfo().getDeviceRole()) ||
                "2".equals(dev.getBaseInfo().getDeviceRole());
        boolean isConfigTypeOne = "1".equals(dev.getExtendedInfo().getConfigType());
        boolean isDeviceNetType = "device".equals(dev.getBaseInfo().getDeviceNetType());
        // modelFlag is true when the model is missing, and the return negates it, so a non-empty
        // model is required.
        boolean modelFlag = dev.getExtendedInfo().getModel() == null || dev.getExtendedInfo().getModel().isEmpty();//设备型号不为空
        // Both blemesh checks ignore case, so "BLEMESH" in series type or communication mode also
        // blocks sharing.
        boolean isBlemeshSeries = "blemesh".equalsIgnoreCase(dev.getExtendedInfo().getSeriesType());
        boolean isBlemeshCommunication = "blemesh".equalsIgnoreCase(dev.getExtendedInfo().getComunicationMode());
        boolean switchKeySplit = dev.getExtendedInfo().isSwitchKeySplit();
        // Example: share flag true, no aggregate type, role "1", config type "2", net type
        // "device", model "X1", series "wifi", mode "wifi", switchKeySplit false gives true;
        // changing only the config type to "1" gives false.
        return deviceShareSupportFlag && deviceAggregateTypeFlag && deviceRoleFlag && !isConfigTypeOne && isDeviceNetType && !modelFlag && !isBlemeshSeries && !isBlemeshCommunication && !switchKeySplit;
    }
}
