/*
 * Implements the family data source against remote HTTP services: each public operation copies its
 * arguments into a request body, sends it through one of four Retrofit API clients, and maps the
 * reply into an UpBaseResult. The getXxxApi and tryGetXxxApi pairs build each client lazily on
 * first subscription and cache it in an AtomicReference field, so later calls reuse the same
 * instance. Most operations use the ZjFamilyApi client; a few use FamilyApi, FamilyServiceApi or
 * VirtualApi. A reply becomes either a SUCCESS result with converted data or a FAILURE result with
 * null data, and both carry the server's retCode and retInfo, whether built inline or by helpers
 * such as convertCommonResponse. Request bodies are built when a method is called, but no request
 * is sent until the returned Observable is subscribed.
 */
package com.galdarix.uhome.uplus.foundation.source.remote;

import com.google.gson.Gson;
import com.galdarix.uhome.upbase.UpBaseHelper;
import com.galdarix.uhome.upbase.callback.UpBaseCode;
import com.galdarix.uhome.upbase.callback.UpBaseResult;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.upcloud.appserver.UplusAppServer;
import com.galdarix.uhome.upcloud.uws.UplusWebServer;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.entity.Device;
import com.galdarix.uhome.uplus.foundation.family.FamilyInfo;
import com.galdarix.uhome.uplus.foundation.family.FamilyMember;
import com.galdarix.uhome.uplus.foundation.family.Room;
import com.galdarix.uhome.uplus.foundation.family.impl.FamilyInfoImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.FamilyMemberImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.MemberInfoImpl;
import com.galdarix.uhome.uplus.foundation.family.impl.RoomImpl;
import com.galdarix.uhome.uplus.foundation.operator.args.CreateFamilyArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardAggregationArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.DeviceCardStatusArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FamilyInfoArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.FloorArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.RoomArgs;
import com.galdarix.uhome.uplus.foundation.operator.args.VirtualMemberArgs;
import com.galdarix.uhome.uplus.foundation.source.BaseRepository;
import com.galdarix.uhome.uplus.foundation.source.FamilyDataSource;
import com.galdarix.uhome.uplus.foundation.source.FamilyDeviceResult;
import com.galdarix.uhome.uplus.foundation.source.remote.family.AcceptJoinFamilyReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.AddVirtualJoinFamilyBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.AddVirtualJoinFamilyResp;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ChangeDeviceFamilyOrRoomReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ChangeDeviceFamilyReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ChangeDeviceRoomReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.CreateFamilyAndShareDeviceReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.CreateFamilyReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.CreateFloorReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.CreateFloorRespBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.DeleteMemberBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.DeviceCardAggregationReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.DeviceCardStatusReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.EditFamilyInfoReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.EditFloorReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyAndUserReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyApi;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyDeviceHandle;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyMemberTypeModifyReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FamilyServiceApi;
import com.galdarix.uhome.uplus.foundation.source.remote.family.FloorReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.InviteMemberReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.InviteMemberRespBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ModifyMemberRoleBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ModifyVirtualInfoBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ModifyVirtualRoleResp;
import com.galdarix.uhome.uplus.foundation.source.remote.family.QueryFirstMemberResponse;
import com.galdarix.uhome.uplus.foundation.source.remote.family.RemoveDeviceFromFamilyReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.RemoveFamilyDeviceHandle;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ReplyInvitationReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.RoomCreateReq;
import com.galdarix.uhome.uplus.foundation.source.remote.family.RoomReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.SetAggDeviceHomePageHiddenReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ShareDeviceIdBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ShareDeviceInfoBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ShareDevicePermAuthBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.UnbindDeviceBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.UnbindDeviceFromFamilyReqBody;
import com.galdarix.uhome.uplus.foundation.source.remote.family.UnbindDeviceIdBean;
import com.galdarix.uhome.uplus.foundation.source.remote.family.VirtualApi;
import com.galdarix.uhome.uplus.foundation.source.remote.family.ZjFamilyApi;
import com.galdarix.uhome.uplus.foundation.source.remote.family.body.SaveRoomOrderReqBody;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds no per-request state. Each public method builds a new request body on every call, and the
 * only fields are the four cached API clients and the environment that picks their base URLs.
 */
public class RemoteFamilyDataSource extends BaseRepository
    implements FamilyDataSource {

    /**
     * Cached FamilyApi client built on the UplusAppServer configuration. It is empty until
     * tryGetFamilyApi first runs, and nothing in this class clears it afterwards.
     */
    private final AtomicReference<FamilyApi> familyApiRef = new AtomicReference<>();

    /**
     * Cached ZjFamilyApi client built on the UplusWebServer configuration. Most operations in this
     * class send their requests through it.
     */
    private final AtomicReference<ZjFamilyApi> zjFamilyApiRef = new AtomicReference<>();

    /**
     * Cached FamilyServiceApi client. Its base URL is fixed and does not follow userDomainEnv, and
     * only replyToFamilyInvitation uses it.
     */
    private final AtomicReference<FamilyServiceApi> familyServiceApiRef = new AtomicReference<>();

    /**
     * Cached VirtualApi client, used only by modifyVirtualMember.
     */
    private final AtomicReference<VirtualApi> virtualApiRef = new AtomicReference<>();

    /**
     * Selects base URLs for the ZJ, family and virtual clients. CHINA_TEST selects the test host,
     * and any other value, including null, selects the other host, because the check is a plain ==
     * comparison.
     */
    private final UpUserDomainEnv userDomainEnv;

    /**
     * Creates no client here, so construction does no network setup; each client is built when the
     * first request that needs it is subscribed.
     */
    public RemoteFamilyDataSource(UpUserDomainEnv userDomainEnv) {
        this.userDomainEnv = userDomainEnv;
    }

    /**
     * Wraps the client lookup in a cold Observable, so the lookup runs on each subscription, on
     * the subscriber's thread, and emits one item and then completes. If building the client
     * throws, Observable.create routes the exception to the subscriber as onError instead of
     * letting it escape.
     */
    private Observable<ZjFamilyApi> getZJFamilyApi() {
        return Observable.create(emitter -> {
            emitter.onNext(tryGetZJFamilyApi());
            emitter.onComplete();
        });
    }

    /**
     * Uses the same host choice as getFamilyBaseUrl and getVirtualBaseUrl, each keyed only on
     * whether the environment is CHINA_TEST.
     */
    private String getZjFamilyBaseUrl() {
        return userDomainEnv == UpUserDomainEnv.CHINA_TEST ? "https://family-test.example/" : "https://family.example/";
    }

    /**
     * The synchronized modifier makes the check-then-set atomic across the three synchronized
     * getters, which share the instance lock, so concurrent first callers build only one client.
     * Any later call returns the cached instance.
     */
    private synchronized ZjFamilyApi tryGetZJFamilyApi() {
        ZjFamilyApi oldApi = zjFamilyApiRef.get();
        if (oldApi != null) {
            return oldApi;
        }
        // The ZJ client is created through UpCloud with the UplusWebServer configuration and the
        // URL chosen by the environment.
        ZjFamilyApi newApi = UpCloud.getInstance().createRetrofitApi(UplusWebServer.class, getZjFamilyBaseUrl(), ZjFamilyApi.class);
        zjFamilyApiRef.set(newApi);
        return newApi;
    }

    /**
     * Same deferred single-item pattern as getZJFamilyApi, but for the FamilyApi client.
     */
    private Observable<FamilyApi> getFamilyApi() {
        return Observable.create(emitter -> {
            emitter.onNext(tryGetFamilyApi());
            emitter.onComplete();
        });
    }

    private String getFamilyBaseUrl() {
        return userDomainEnv == UpUserDomainEnv.CHINA_TEST ? "https://family-test.example/" : "https://family.example/";
    }

    /**
     * Returns the cached FamilyApi or builds and stores one under the instance lock, as
     * tryGetZJFamilyApi does.
     */
    private synchronized FamilyApi tryGetFamilyApi() {
        FamilyApi oldApi = familyApiRef.get();
        if (oldApi != null) {
            return oldApi;
        }
        // Unlike the ZJ, service and virtual clients, this one is built on the UplusAppServer
        // configuration.
        FamilyApi newApi = UpCloud.getInstance().createRetrofitApi(UplusAppServer.class, getFamilyBaseUrl(), FamilyApi.class);
        familyApiRef.set(newApi);
        return newApi;
    }
    /**
     * Deferred lookup of the service client, emitted once per subscription.
     */
    private Observable<FamilyServiceApi> getFamilyServiceApi() {
        return Observable.create(emitter -> {
            emitter.onNext(tryGetFamilyServiceApi());
            emitter.onComplete();
        });
    }

    /**
     * Cache-or-create for the service client, under the same instance lock as the other
     * synchronized getters.
     */
    private synchronized FamilyServiceApi tryGetFamilyServiceApi() {
        FamilyServiceApi oldApi = familyServiceApiRef.get();
        if (oldApi != null) {
            return oldApi;
        }
        // The base URL is a constant, so this client points at the same host in every environment.
        FamilyServiceApi newApi = UpCloud.getInstance().createRetrofitApi(UplusWebServer.class, "https://webserver.example/", FamilyServiceApi.class);
        familyServiceApiRef.set(newApi);
        return newApi;
    }

    /**
     * Deferred lookup of the virtual-member client, emitted once per subscription.
     */
    private Observable<VirtualApi> getVirtualApi() {
        return Observable.create(emitter -> {
            emitter.onNext(tryGetVirtualApi());
            emitter.onComplete();
        });
    }

    private String getVirtualBaseUrl() {
        return userDomainEnv == UpUserDomainEnv.CHINA_TEST ? "https://family-test.example/" : "https://family.example/";
    }


    /**
     * Returns the cached VirtualApi, or builds one with UplusWebServer and the URL chosen by the
     * environment and stores it for later calls.
     */
    private VirtualApi tryGetVirtualApi() {
        VirtualApi oldApi = virtualApiRef.get();
        if (oldApi != null) {
            return oldApi;
        }
        VirtualApi newApi = UpCloud.getInstance().createRetrofitApi(UplusWebServer.class, getVirtualBaseUrl(), VirtualApi.class);
        virtualApiRef.set(newApi);
        return newApi;
    }

    /**
     * Reads the room fields from the args map by fixed keys; a missing key leaves that field null
     * in the body. The floor id goes in the body's second constructor slot and the third slot is
     * null. convertCommonResponse maps the reply.
     */
    @Override
    public Observable<UpBaseResult<String>> createRoomByInfo(String familyId, RoomArgs roomArgs) {
        Map<String, String> argMap = roomArgs.getArgMap();
        RoomReqBody reqBody = new RoomReqBody(familyId,argMap.get("arg-room-floor-id"),null);
        reqBody.setRoomName(argMap.get("arg-room-name"));
        reqBody.setRoomClass(argMap.get("arg-room-type"));
        reqBody.setRoomLabel(argMap.get("arg-room-label"));
        reqBody.setRoomLogo(argMap.get("arg-room-logo"));
        reqBody.setRoomImage(argMap.get("arg-room-image"));
        return getZJFamilyApi()
                .flatMap(api -> api.createRoom(reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * On success, builds a RoomImpl from data.roomInfo: id, name, roomClass as the type, floor
     * order id and floor id. On failure, returns FAILURE with null data. Both results carry the
     * reply's retCode and retInfo.
     */
    @Override
    public Observable<UpBaseResult<Room>> createRoomInFloor(String roomName, String familyId, String floorOrderId, String roomClass) {
        RoomCreateReq roomCreateReq = new RoomCreateReq();
        roomCreateReq.roomName = roomName;
        roomCreateReq.familyId = familyId;
        roomCreateReq.floorOrderId = floorOrderId;
        roomCreateReq.roomClass = roomClass;
        return getZJFamilyApi().flatMap(api->api.createRoomInFloor(roomCreateReq))
                .map(roomCreateResq ->{
                    // isSuccess is checked before data is read, so a failed reply is reduced to
                    // its code and message and its data is never read.
                    if (roomCreateResq.isSuccess()){
                        RoomImpl room = new RoomImpl();
                        room.setId(roomCreateResq.data.roomInfo.roomId);
                        room.setName(roomCreateResq.data.roomInfo.roomName);
                        room.setType(roomCreateResq.data.roomInfo.roomClass);
                        room.setFloorOrderId(roomCreateResq.data.roomInfo.floorOrderId);
                        room.setFloorId(roomCreateResq.data.roomInfo.floorId);
                        return new UpBaseResult<Room>(UpBaseCode.SUCCESS, room,roomCreateResq.getRetCode(),roomCreateResq.getRetInfo());
                    }else {
                        return new UpBaseResult<Room>(UpBaseCode.FAILURE, null,roomCreateResq.getRetCode(),roomCreateResq.getRetInfo());
                    }
                });
    }

    /**
     * The room id fills the third constructor slot and the second is null, the reverse of the
     * layout createRoomByInfo uses.
     */
    @Override
    public Observable<UpBaseResult<String>> deleteRoomById(String familyId, String roomId) {
        RoomReqBody roomDestroyReqBody = new RoomReqBody(familyId,null,roomId);
        return getZJFamilyApi()
                .flatMap(api -> api.deleteRoom(roomDestroyReqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Builds the body from familyId, roomId and roomClass and then sets only the new name; no
     * other room field is set before the edit is sent.
     */
    @Override
    public Observable<UpBaseResult<String>> editRoomName(String familyId, String roomId,String roomClass, String newName) {
        RoomReqBody roomDestroyReqBody = new RoomReqBody(familyId,roomId,roomClass);
        roomDestroyReqBody.setRoomName(newName);
        return getZJFamilyApi()
                .flatMap(api -> api.editRoom(roomDestroyReqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Builds a create-family body from the args map and, on success, returns the new family's id
     * as the result data.
     */
    @Override
    public Observable<UpBaseResult<String>> createFamily(CreateFamilyArgs familyArgs) {
        Map<String, String> argMap = familyArgs.getArgMap();
        String longitude = argMap.get("arg-family-longitude");
        CreateFamilyReqBody reqBody = new CreateFamilyReqBody();
        // The location is attached only when a longitude key is present. Latitude and city code
        // are read inside this branch, so a latitude given without a longitude is dropped. Both
        // coordinates are converted from strings by RemoteFamilyDataHelper.parseDouble.
        if (longitude != null) {

            CreateFamilyReqBody.Location location = new CreateFamilyReqBody.Location();
            location.setLongitude(RemoteFamilyDataHelper.parseDouble(longitude));
            location.setLatitude(RemoteFamilyDataHelper.parseDouble(argMap.get("arg-family-latitude")));
            location.setCityCode(argMap.get("arg-family-city-code"));
            reqBody.setFamilyLocation(location);
        }
        reqBody.setFamilyName(argMap.get("arg-family-name"));
        reqBody.setFamilyPosition(argMap.get("arg-family-position"));
        // Room definitions come from the args object's own room list, not from the string map.
        reqBody.setRooms(familyArgs.getRoomArgs());
        return getZJFamilyApi()
                .flatMap(api -> api.createFamily(reqBody))
                .map(response -> {
                    if (response.isSuccess()) {
                        // The result data is the family id taken from data.familyInfo in the
                        // reply.
                        return createSuccessResult(response.getData().getFamilyInfo().getFamilyId());
                    } else {
                        return new UpBaseResult<String>(UpBaseCode.FAILURE, null, response.getRetCode(), response.getRetInfo());
                    }
                });
    }

    /**
     * Goes through FamilyApi rather than the ZJ client. On success, the result data is the family
     * id from the reply data.
     */
    @Override
    public Observable<UpBaseResult<String>> createFamilyAndShareDevice(String familyName, String deviceId, String deviceName) {
        CreateFamilyAndShareDeviceReqBody reqBody = new CreateFamilyAndShareDeviceReqBody();
        reqBody.setFamilyName(familyName);
        // A share entry is added only when UpBaseHelper.isNotBlank accepts deviceId. The entry
        // carries the device id and name, with control and view set to true and set to false;
        // otherwise the body holds only the family name.
        if (UpBaseHelper.isNotBlank(deviceId)) {
            ShareDeviceInfoBean shareInfo = new ShareDeviceInfoBean();
            shareInfo.setDeviceId(deviceId);
            shareInfo.setDeviceName(deviceName);
            ShareDevicePermAuthBean permAuthBean = new ShareDevicePermAuthBean();
            permAuthBean.setControl(true);
            permAuthBean.setSet(false);
            permAuthBean.setView(true);
            shareInfo.setPermission(permAuthBean);
            reqBody.setShareDeviceInfo(shareInfo);
        }
        return getFamilyApi().flatMap(api -> api.createFamilyAndShareDevice(reqBody))
                .map(response -> {
                    if (response.isSuccess()) {
                        return createSuccessResult(response.getData().getFamilyId());
                    } else {
                        return new UpBaseResult<String>(UpBaseCode.FAILURE, null, response.getRetCode(), response.getRetInfo());
                    }
                });
    }

    /**
     * Uses FamilyServiceApi, the fixed-URL client. userId is passed to joinFamily as its own
     * argument beside the body. accept becomes the body's agree flag whether it is true or false,
     * so the same call both accepts and declines.
     */
    @Override
    public Observable<UpBaseResult<String>> replyToFamilyInvitation(String inviteCode, String memberName, String userId, boolean accept) {
        ReplyInvitationReqBody reqBody = new ReplyInvitationReqBody();
        reqBody.setInviteCode(inviteCode);
        reqBody.setMemberName(memberName);
        reqBody.setAgree(accept);
        return getFamilyServiceApi()
                .flatMap(api -> api.joinFamily(userId, reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * agree is sent as the string form of the boolean, either "true" or "false", whereas
     * replyToFamilyInvitation sets a boolean field.
     */
    @Override
    public Observable<UpBaseResult<String>> replyJoinFamily(String applicationId, boolean accept) {
        AcceptJoinFamilyReqBody acceptJoinFamilyReqBody = new AcceptJoinFamilyReqBody();
        acceptJoinFamilyReqBody.setApplicationId(applicationId);
        acceptJoinFamilyReqBody.setAgree(String.valueOf(accept));
        return getZJFamilyApi()
                .flatMap(api -> api.adminAgreeForMemberJoin(acceptJoinFamilyReqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * A successful reply with no data still yields SUCCESS, but with null data, because
     * transferDataToMember returns null for a null payload.
     */
    @Override
    public Observable<UpBaseResult<FamilyMember>> queryFirstJoinMember(String familyId) {
        FamilyReqBody body = new FamilyReqBody(familyId);
        return getZJFamilyApi().flatMap(api -> api.queryFirstJoinMember(body))
                .map(response -> {
                    if (response.isSuccess()) {
                        QueryFirstMemberResponse.Data data = response.getData();
                        return new UpBaseResult<>(UpBaseCode.SUCCESS, transferDataToMember(data), response.getRetCode(), response.getRetInfo());
                    } else {
                        return new UpBaseResult<FamilyMember>(UpBaseCode.FAILURE, null, response.getRetCode(), response.getRetInfo());
                    }
                });
    }

    /**
     * Copies only memberName onto the member, and userId and name onto a MemberInfoImpl attached
     * to it. No other reply fields are carried over, so the member's other properties stay at
     * their defaults.
     */
    private FamilyMember transferDataToMember(QueryFirstMemberResponse.Data data) {
        if(null == data){
            return null;
        }
        FamilyMemberImpl member = new FamilyMemberImpl();
        member.setMemberName(data.getMemberName());
        MemberInfoImpl memberInfoImpl = new MemberInfoImpl();
        memberInfoImpl.setUserId(data.getUserId());
        memberInfoImpl.setName(data.getName());
        member.setMemberInfo(memberInfoImpl);
        return member;
    }

    /**
     * Adds an existing member id to the family under the given member name through the ZJ client.
     */
    @Override
    public Observable<UpBaseResult<String>> virtualMemberJoinFamily(String familyId, String memberId, String memberName) {
        AddVirtualJoinFamilyBody joinFamilyReqBody = new AddVirtualJoinFamilyBody();
        joinFamilyReqBody.setFamilyId(familyId);
        joinFamilyReqBody.setMemberId(memberId);
        joinFamilyReqBody.setMemberName(memberName);
        return getZJFamilyApi()
                .flatMap(api -> api.virtualJoinFamily(joinFamilyReqBody))
                .map(joinFamilyResp -> {
                    // The typed reply data is serialized back to JSON with a new Gson instance and
                    // passed with the reply to convertToCommonStringResult, so callers receive
                    // JSON text. Gson writes a null data object as the text null.
                    AddVirtualJoinFamilyResp.Data data = joinFamilyResp.getData();
                    String dataJson = new Gson().toJson(data);
                    return convertToCommonStringResult(joinFamilyResp, dataJson);
                });
    }

    /**
     * Goes through VirtualApi with getAccountToken() as a separate argument. The creator flag uses
     * Boolean.parseBoolean, so a missing key, or any text other than true in any letter case,
     * becomes false.
     */
    @Override
    public Observable<UpBaseResult<String>> modifyVirtualMember(VirtualMemberArgs memberArgs) {
        ModifyVirtualInfoBody reqBody = new ModifyVirtualInfoBody();
        Map<String, String> argMap = memberArgs.getArgMap();
        reqBody.setId(argMap.get("arg-virtual-id"));
        reqBody.setNickName(argMap.get("arg-virtual-nick-name"));
        reqBody.setAvatarUrl(argMap.get("arg-virtual-avatar-url"));
        reqBody.setCreater(Boolean.parseBoolean(argMap.get("arg-virtual-is-creator")));
        reqBody.setBirthday(argMap.get("arg-virtual-birthday"));
        // getAccountToken() is evaluated inside the flatMap lambda, so the token is read when the
        // client is emitted after subscription, not when this method is called.
        return getVirtualApi()
                .flatMap(api -> api.modifyVirtualMember(getAccountToken(), reqBody))
                .map(resp -> {
                    ModifyVirtualRoleResp.Data data = resp.getData();
                    String jsonString = new Gson().toJson(data);
                    // The reply data is returned as a JSON string, in the same way as in
                    // virtualMemberJoinFamily.
                    return convertToCommonStringResult(resp, jsonString);
                });
    }

    /**
     * Passes true as the first argument to modifyMemberRole. modifyVirtualMemberRole builds an
     * identical body but calls a different endpoint and passes false.
     */
    @Override
    public Observable<UpBaseResult<String>> modifyMemberRole(String familyId, String memberId, String role) {
        ModifyMemberRoleBody body = new ModifyMemberRoleBody();
        body.setFamilyId(familyId);
        body.setMemberId(memberId);
        body.setMemberRole(role);
        return getZJFamilyApi().flatMap(api -> api.modifyMemberRole(true, body))
                .map(this::convertCommonResponse);
    }

    /**
     * Same body fields as modifyMemberRole; only the endpoint and the leading boolean, false here,
     * differ.
     */
    @Override
    public Observable<UpBaseResult<String>> modifyVirtualMemberRole(String familyId, String memberId, String role) {
        ModifyMemberRoleBody body = new ModifyMemberRoleBody();
        body.setFamilyId(familyId);
        body.setMemberId(memberId);
        body.setMemberRole(role);
        return getZJFamilyApi().flatMap(api -> api.modifyVirtualMemberRole(false,body))
                .map(response -> convertCommonResponse(response));
    }

    /**
     * Sends the rooms array as given, so its element order is the order submitted for that floor
     * of the family.
     */
    @Override
    public Observable<UpBaseResult<String>> saveRoomsOrder(String[] rooms, String familyId, String floorId) {
        SaveRoomOrderReqBody body = new SaveRoomOrderReqBody();
        body.setRooms(rooms);
        body.setFamilyId(familyId);
        body.setFloorId(floorId);
        return getZJFamilyApi()
                .flatMap(api -> api.saveRoomsOrder(body))
                .map(this::convertCommonResponse);
    }

    /**
     * Builds one SortInfo per map entry, with the floor id from the key and the room list from the
     * value, in the map's iteration order. For example, {f1:[r1,r2], f2:[r3]} gives two entries.
     * An empty map sends an empty sort list, and a null map throws while it is iterated, before
     * any Observable is returned.
     */
    @Override
    public Observable<UpBaseResult<String>> saveRoomsOrderNew(String familyId, Map<String, List<String>> floorRooms) {
        SaveRoomOrderReqBody body = new SaveRoomOrderReqBody();
        body.setFamilyId(familyId);
        List<SaveRoomOrderReqBody.SortInfo> sortList = new ArrayList<>();
        for (Map.Entry<String, List<String>> s : floorRooms.entrySet()) {
            SaveRoomOrderReqBody.SortInfo sortInfo = new SaveRoomOrderReqBody.SortInfo();
            sortInfo.setFloorId(s.getKey());
            sortInfo.setRooms(s.getValue());
            sortList.add(sortInfo);
        }
        body.setSortList(sortList);
        return getZJFamilyApi()
                .flatMap(api -> api.saveRoomsOrderNew(body))
                .map(this::convertCommonResponse);
    }

    /**
     * A null args still produces a request, with a body whose fields are left unset. The gray-mode
     * value from UpUserDomainInjection is read inside flatMap, so it reflects its state at
     * subscription time.
     */
    @Override
    public Observable<UpBaseResult<String>> operateDeviceCardStatus(DeviceCardStatusArgs args) {
        DeviceCardStatusReqBody reqBody = new DeviceCardStatusReqBody();
        if (args != null) {
            reqBody.setFamilyId(args.getFamilyId());
            reqBody.setBigCardList(args.getBigCardList());
            reqBody.setSmallCardList(args.getSmallCardList());
            reqBody.setMiddleCardList(args.getMiddleCardList());
            reqBody.setCardOrderList(args.getCardOrderList());
        }
        return getZJFamilyApi()
                .flatMap(api -> api.operateDeviceCardStatus(UpUserDomainInjection.getGrayMode(), reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Copies each aggregation card's type, sort list and big and small card lists into the request
     * body.
     */
    @Override
    public Observable<UpBaseResult<String>> operateDeviceCardAggregation(DeviceCardAggregationArgs args) {
        DeviceCardAggregationReqBody reqBody = new DeviceCardAggregationReqBody();
        if (args != null) {
            reqBody.setFamilyId(args.getFamilyId());
            // If the list is null or empty, aggCard is never set on the body. Null entries are
            // skipped, so a list [a, null, b] yields two AggCard entries in the order a, b.
            if (args.getAggCard() != null && !args.getAggCard().isEmpty()) {
                List<DeviceCardAggregationReqBody.AggCard> aggCardList = new ArrayList<>();
                for (DeviceCardAggregationArgs.AggCard aggArg : args.getAggCard()) {
                    if (aggArg == null) continue;
                    DeviceCardAggregationReqBody.AggCard aggCard = new DeviceCardAggregationReqBody.AggCard();
                    aggCard.setAggType(aggArg.getAggType());
                    aggCard.setSortList(aggArg.getSortList());
                    aggCard.setBigCardList(aggArg.getBigCardList());
                    aggCard.setSmallCardList(aggArg.getSmallCardList());
                    aggCardList.add(aggCard);
                }
                reqBody.setAggCard(aggCardList);
            }
        }
        // As in operateDeviceCardStatus, the gray-mode value is read after subscription and passed
        // beside the body.
        return getZJFamilyApi()
                .flatMap(api -> api.operateDeviceCardAggregation(UpUserDomainInjection.getGrayMode(), reqBody))
                .map(this::convertCommonResponse);
    }
    /**
     * The member type is the raw int from the caller, and true is passed as the endpoint's leading
     * argument.
     */
    @Override
    public Observable<UpBaseResult<String>> setFamilyMemberType(String familyId, String memberId, int type) {
        FamilyMemberTypeModifyReqBody reqBody = new FamilyMemberTypeModifyReqBody(familyId);
        reqBody.setMemberId(memberId);
        reqBody.setMemberType(type);
        return getZJFamilyApi().flatMap(api -> api.setFamilyMemberType(true, reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Passes both id arrays to the body constructor as given; no filtering or copying happens
     * here.
     */
    @Override
    public Observable<UpBaseResult<String>> setAggDeviceHomePageHidden(String familyId, String[] aggDeviceIds,
                                                                       String[] clusterIds) {
        SetAggDeviceHomePageHiddenReqBody reqBody = new SetAggDeviceHomePageHiddenReqBody(familyId,
                aggDeviceIds,
                clusterIds);
        return getZJFamilyApi().flatMap(api -> api.setAggDeviceHomePageHidden(reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Only the request Observable is wrapped by retryWithStepDelay; the mapping runs on the reply
     * that comes out of it. Created families come first, then joined ones, and a null list from
     * the helper is skipped. For example, 2 created and 3 joined families give a list of 5, with
     * the created ones at indexes 0 and 1.
     */
    @Override
    public Observable<UpBaseResult<List<FamilyInfo>>> refreshFamilyList() {
        return retryWithStepDelay(getZJFamilyApi().flatMap(ZjFamilyApi::getFamilyList))
                .map(response -> {
                    if (response.isSuccess()) {
                        List<FamilyInfo> joined = new ArrayList<>();
                        List<FamilyInfo> creatorList = RemoteFamilyDataHelper.familyBeanListToInfoList(response.getData().getCreateFamilyList());
                        if (creatorList != null) {
                            joined.addAll(creatorList);
                        }
                        List<FamilyInfo> memberList = RemoteFamilyDataHelper.familyBeanListToInfoList(response.getData().getJoinFamilyList());
                        if (memberList != null) {
                            joined.addAll(memberList);
                        }
                        return new UpBaseResult<>(UpBaseCode.SUCCESS, joined, response.getRetCode(), response.getRetInfo());
                    } else {
                        return new UpBaseResult<List<FamilyInfo>>(UpBaseCode.FAILURE, null, response.getRetCode(), response.getRetInfo());
                    }
                });
    }

    /**
     * The request is wrapped by retryWithStepDelay, like refreshFamilyList. On success, the family
     * bean is converted to FamilyInfoImpl, and its members are converted one by one with
     * beanToFamilyMember through toListData.
     */
    @Override
    public Observable<UpBaseResult<FamilyInfo>> refreshFamilyInfo(String familyId) {
        FamilyReqBody body = new FamilyReqBody(familyId);
        return retryWithStepDelay(getZJFamilyApi()
                .flatMap(api -> api.getFamilyInfo(body)))
                .map(response -> {
                    if (response.isSuccess()) {
                        FamilyBean family = response.getFamily();
                        FamilyInfoImpl info = RemoteFamilyDataHelper.beanToFamilyInfo(family);
                        info.setMemberList(RemoteFamilyDataHelper.toListData(family.getFamilyMembers(), RemoteFamilyDataHelper::beanToFamilyMember));
                        // The owner from the bean's owner info is used only when beanToFamilyInfo
                        // left the owner null, so an owner it already set is kept.
                        if (info.getOwner() == null) {
                            info.setOwner(RemoteFamilyDataHelper.beanToMemberInfo(family.getFamilyOwnerInfo()));
                        }
                        return new UpBaseResult<FamilyInfo>(UpBaseCode.SUCCESS, info,
                                response.getRetCode(), response.getRetInfo());
                    } else {
                        return new UpBaseResult<FamilyInfo>(UpBaseCode.FAILURE, null,
                                response.getRetCode(), response.getRetInfo());
                    }
                });
    }

    /**
     * The returned FamilyInfo is a bare FamilyInfoImpl holding only the invite code and the family
     * id from the reply; no other field is set.
     */
    @Override
    public Observable<UpBaseResult<FamilyInfo>> inviteFamilyMember(String familyId, String userId, String memberRole,
                                                                   int memberType, String nickname) {
        InviteMemberReqBody reqBody = new InviteMemberReqBody();
        reqBody.setUserId(userId);
        reqBody.setFamilyId(familyId);
        reqBody.setMemberRole(memberRole);
        reqBody.setMemberType(memberType);
        reqBody.setNickname(nickname);
        return getZJFamilyApi()
                .flatMap(api -> api.inviteMember(reqBody))
                .map(response -> {
                    if (response.isSuccess()) {
                        InviteMemberRespBody.Data data = response.getData();
                        FamilyInfoImpl impl = new FamilyInfoImpl();
                        impl.setInviteCode(data.getInviteCode());
                        impl.setFamilyId(data.getFamilyId());
                        return new UpBaseResult<FamilyInfo>(UpBaseCode.SUCCESS, impl, response.getRetCode(), response.getRetInfo());
                    } else {
                        return new UpBaseResult<FamilyInfo>(UpBaseCode.FAILURE, null, response.getRetCode(), response.getRetInfo());
                    }
                });
    }

    /**
     * Sends the family and member ids with true as the endpoint's leading argument.
     */
    @Override
    public Observable<UpBaseResult<String>> removeFamilyMember(String familyId, String memberId) {
        DeleteMemberBody reqBody = new DeleteMemberBody();
        reqBody.setFamilyId(familyId);
        reqBody.setMemberId(memberId);
        return getZJFamilyApi()
                .flatMap(api ->api.deleteMember(true, reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Sent through FamilyApi. Each handle records the device's current room name and id from its
     * info, and the body carries the target room's name and id from room. room, devices and each
     * device's info must be non-null, or building the body throws before any Observable is
     * returned.
     */
    @Override
    public Observable<UpBaseResult<FamilyDeviceResult.Data>> moveDevicesToRoom(String familyId, Room room, List<Device> devices) {
        ChangeDeviceRoomReqBody reqBody = new ChangeDeviceRoomReqBody();
        reqBody.setFamilyId(familyId);
        reqBody.setNewRoom(room.getName());
        reqBody.setNewRoomId(room.getId());
        List<FamilyDeviceHandle> handles = new ArrayList<>();
        for (Device device : devices) {
            FamilyDeviceHandle handle = new FamilyDeviceHandle();
            handle.setDeviceId(device.deviceId());
            handle.setDeviceName(device.deviceName());
            handle.setOldRoom(device.getInfo().roomName());
            handle.setOldRoomId(device.getInfo().roomId());
            handle.setDeviceNetType(device.getInfo().deviceNetType());
            handles.add(handle);
        }
        reqBody.setDeviceIds(handles);
        return getFamilyApi()
                .flatMap(api -> api.moveDeviceToRoom(reqBody))
                .map(RemoteFamilyDataHelper::toFamilyDeviceResult);
    }

    /**
     * Unlike moveDevicesToRoom, each handle carries room() and the parent device id instead of the
     * old room name and id, and the call goes through the ZJ client.
     */
    @Override
    public Observable<UpBaseResult<FamilyDeviceResult.Data>> moveDevicesToFamily(String newFamilyId, String oldFamilyId, List<Device> devices) {
        ChangeDeviceFamilyReqBody reqBody = new ChangeDeviceFamilyReqBody();
        reqBody.setNewFamilyId(newFamilyId);
        reqBody.setOldFamilyId(oldFamilyId);
        List<FamilyDeviceHandle> handles = new ArrayList<>();
        for (Device device : devices) {
            FamilyDeviceHandle handle = new FamilyDeviceHandle();
            handle.setDeviceId(device.deviceId());
            handle.setDeviceName(device.deviceName());
            handle.setRoom(device.getInfo().room());
            handle.setDeviceNetType(device.getInfo().deviceNetType());
            handle.setParentsDeviceId(device.getInfo().parentId());
            handles.add(handle);
        }
        reqBody.setDeviceIds(handles);
        return getZJFamilyApi()
                .flatMap(api -> api.moveDeviceToFamily(reqBody))
                .map(RemoteFamilyDataHelper::toFamilyDeviceResult);
    }

    /**
     * Each handle carries the old room name and id as well as the parent device id. The combined
     * body then pairs the new and old family ids with the target room id and name for a single
     * request.
     */
    @Override
    public Observable<UpBaseResult<FamilyDeviceResult.Data>> moveDevicesToFamilyOrRoom(String newFamilyId, String oldFamilyId,
                                                                                       String newRoomId, String newRoomName,
                                                                                       List<Device> devices) {

        List<FamilyDeviceHandle> handles = new ArrayList<>();
        for (Device device : devices) {
            FamilyDeviceHandle handle = new FamilyDeviceHandle();
            handle.setDeviceId(device.deviceId());
            handle.setDeviceName(device.deviceName());
            handle.setDeviceNetType(device.getInfo().deviceNetType());
            handle.setParentsDeviceId(device.getInfo().parentId());
            handle.setOldRoom(device.getInfo().roomName());
            handle
                .setOldRoomId(device.getInfo().roomId());
            handles.add(handle);
        }

        ChangeDeviceFamilyOrRoomReqBody body = new ChangeDeviceFamilyOrRoomReqBody(newFamilyId, oldFamilyId, newRoomId, newRoomName, handles);
        return getZJFamilyApi()
            .flatMap(api -> api.moveDeviceToFamilyOrRoom(body))
            .map(RemoteFamilyDataHelper::toFamilyDeviceResult);
    }

    /**
     * Splits devices in one pass. Devices whose info reports the shared flag go into
     * shareDeviceIds with id, role and name; all others go into unbindDevice with parent id,
     * barcode, net type and group type, under familyId. For example, three devices with one shared
     * give one share entry and two unbind entries. Both lists are always set on the body, and
     * either may be empty.
     */
    @Override
    public Observable<UpBaseResult<FamilyDeviceResult.Data>> unbindDevicesFromFamily(String familyId, List<Device> devices) {
        UnbindDeviceFromFamilyReqBody reqBody = new UnbindDeviceFromFamilyReqBody();
        List<ShareDeviceIdBean> share = new ArrayList<>();
        UnbindDeviceBean unbindDevice = new UnbindDeviceBean();
        List<UnbindDeviceIdBean> unShare = new ArrayList<>();
        for (Device device : devices) {
            // Null devices, and devices with null info, are skipped instead of failing the whole
            // request.
            if (device == null || device.getInfo() == null) {
                continue;
            }
            if (device.getInfo().getSharedDeviceFlag()) {
                ShareDeviceIdBean deviceIdBean = new ShareDeviceIdBean();
                deviceIdBean.setDeviceId(device.getInfo().deviceId());
                deviceIdBean.setDeviceRole(device.getInfo().deviceRole());
                deviceIdBean.setDeviceName(device.getInfo().deviceName());
                share.add(deviceIdBean);
                // continue keeps a shared device out of the unbind list, so no device appears in
                // both.
                continue;
            }
            UnbindDeviceIdBean deviceIdBean = new UnbindDeviceIdBean();
            deviceIdBean.setDeviceId(device.getInfo().deviceId());
            deviceIdBean.setParentsDeviceId(device.getInfo().parentId());
            deviceIdBean.setBarCode(device.getInfo().barcode());
            deviceIdBean.setDeviceName(device.getInfo().deviceName());
            deviceIdBean.setDeviceNetType(device.getInfo().deviceNetType());
            deviceIdBean.setDeviceGroupType(device.getInfo().deviceGroupType());
            unShare.add(deviceIdBean);
        }
        unbindDevice.setFamilyId(familyId);
        unbindDevice.setDeviceids(unShare);
        reqBody.setShareDeviceIds(share);
        reqBody.setUnbindDevice(unbindDevice);
        return getZJFamilyApi()
                .flatMap(api ->api.unbindDeviceFromFamily(reqBody))
                .map(RemoteFamilyDataHelper::toFamilyDeviceResult);
    }

    /**
     * Sent through FamilyApi. A null device list sends an empty handle list instead of throwing,
     * but each listed device must have info for room() and the net type to be read.
     */
    @Override
    public Observable<UpBaseResult<FamilyDeviceResult.Data>> removeDevicesFromFamily(String familyId, List<Device> devices) {
        RemoveDeviceFromFamilyReqBody reqBody = new RemoveDeviceFromFamilyReqBody();
        reqBody.setFamilyId(familyId);
        List<RemoveFamilyDeviceHandle> handles = new ArrayList<>();
        if (devices != null) {
            for (Device device : devices) {
                RemoveFamilyDeviceHandle handle = new RemoveFamilyDeviceHandle();
                handle.setDeviceId(device.deviceId());
                handle.setDeviceName(device.deviceName());
                handle.setRoom(device.getInfo().room());
                handle.setDeviceNetType(device.getInfo().deviceNetType());
                handles.add(handle);
            }
        }
        reqBody.setDeviceIds(handles);
        return getFamilyApi()
                .flatMap(api -> api.removeDeviceFromFamily(reqBody))
                .map(RemoteFamilyDataHelper::toFamilyDeviceResult);
    }

    /**
     * The admin user id goes in the body with familyId, and false is passed as the endpoint's
     * leading argument.
     */
    @Override
    public Observable<UpBaseResult<String>> exitFamilyAsAdmin(String familyId, String adminUserId) {
        FamilyAndUserReqBody reqBody = new FamilyAndUserReqBody(familyId, adminUserId);
        return getZJFamilyApi().flatMap(api ->api.exitFamilyAsAdmin(false, reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Only the family id is sent; the endpoint identifies the leaving member from the request
     * itself.
     */
    @Override
    public Observable<UpBaseResult<String>> exitFamilyAsMember(String familyId) {
        FamilyReqBody body = new FamilyReqBody(familyId);
        return getZJFamilyApi().flatMap(api ->api.exitFamilyAsMember(body))
                .map(this::convertCommonResponse);
    }

    /**
     * Sends only the family id to the delete endpoint.
     */
    @Override
    public Observable<UpBaseResult<String>> deleteFamilyAsAdmin(String familyId) {
        FamilyReqBody body = new FamilyReqBody(familyId);
        return getZJFamilyApi().flatMap(api ->api.deleteFamilyAsAdmin(body))
                .map(this::convertCommonResponse);
    }

    /**
     * The location bean is always attached, even when no location key is set, in which case its
     * fields are null. Latitude and longitude are sent as raw strings, not converted to doubles as
     * in createFamily.
     */
    @Override
    public Observable<UpBaseResult<String>> editFamilyInfo(FamilyInfoArgs familyArgs) {
        String familyId = familyArgs.getFamilyId();
        EditFamilyInfoReqBody reqBody = new EditFamilyInfoReqBody();
        reqBody.setFamilyId(familyId);
        Map<String, String> argMap = familyArgs.getArgMap();
        reqBody.setFamilyName(argMap.get("arg-family-name"));
        reqBody.setFamilyPosition(argMap.get("arg-family-position"));

        EditFamilyInfoReqBody.FamilyLocationBean locationBean = new EditFamilyInfoReqBody.FamilyLocationBean();
        locationBean.setCityCode(argMap.get("arg-family-city-code"));
        locationBean.setLatitude(argMap.get("arg-family-latitude"));
        locationBean.setLongitude(argMap.get("arg-family-longitude"));

        reqBody.setFamilyLocation(locationBean);
        return getZJFamilyApi().flatMap(api -> api.editFamilyInfo(reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Sends the family id with the new admin's user id, passing true as the endpoint's leading
     * argument, the opposite of exitFamilyAsAdmin.
     */
    @Override
    public Observable<UpBaseResult<String>> changeFamilyAdmin(String familyId, String newAdminUserId) {
        FamilyAndUserReqBody reqBody = new FamilyAndUserReqBody(familyId, newAdminUserId);
        return getZJFamilyApi().flatMap(api ->api.changeFamilyAdmin(true, reqBody))
                .map(this::convertCommonResponse);
    }

    /**
     * Sends only the family id. The result carries no family data, so callers refresh separately
     * to read it.
     */
    @Override
    public Observable<UpBaseResult<String>> setCurrentFamily(String familyId) {
        FamilyReqBody body = new FamilyReqBody(familyId);
        return getZJFamilyApi().flatMap(api ->api.setCurrentFamily(body))
                .map(this::convertCommonResponse);
    }

    /**
     * There is no retry wrapper here, unlike the two family refreshes. On success, rooms are
     * converted one by one with beanToFamilyRoom through toListData.
     */
    @Override
    public Observable<UpBaseResult<List<Room>>> refreshRoomList(String familyId, String floorId) {
        FloorReqBody body = new FloorReqBody();
        body.setFamilyId(familyId);
        body.setFloorId(floorId);
        return getZJFamilyApi().flatMap(api ->api.getRoomList(body))
                .map(response -> {
                    if (response.isSuccess()) {
                        List<Room> roomList = RemoteFamilyDataHelper.toListData(response.getData().getRooms(),
                                RemoteFamilyDataHelper::beanToFamilyRoom);
                        return new UpBaseResult<>(UpBaseCode.SUCCESS, roomList, response.getRetCode(), response.getRetInfo());
                    } else {
                        return new UpBaseResult<List<Room>>(UpBaseCode.FAILURE, null, response.getRetCode(), response.getRetInfo());
                    }
                });
    }

    /**
     * Floor fields come from fixed map keys, each null when absent. The reply data is returned as
     * a JSON string, as in virtualMemberJoinFamily.
     */
    @Override
    public Observable<UpBaseResult<String>> createFloor(String familyId, FloorArgs floorArgs) {
        CreateFloorReqBody body = new CreateFloorReqBody();
        body.setFamilyId(familyId);
        body.setFloorOrderId(floorArgs.getArgMap().get("arg-floor-order-id"));
        body.setFloorLabel(floorArgs.getArgMap().get("arg-floor-label"));
        body.setFloorLogo(floorArgs.getArgMap().get("arg-floor-logo"));
        body.setFloorPicture(floorArgs.getArgMap().get("arg-floor-picture"));
        body.setFloorName(floorArgs.getArgMap().get("arg-floor-name"));
        return getZJFamilyApi().flatMap(api -> api.createFloor(body)).map(createFloorRespBody -> {
            CreateFloorRespBody.Data data = createFloorRespBody.getData();
            String dataJson = new Gson().toJson(data);
            return convertToCommonStringResult(createFloorRespBody, dataJson);
        });
    }

    /**
     * Sends familyId and floorId through the destroyFloor endpoint; the reply goes through
     * convertCommonResponse.
     */
    @Override
    public Observable<UpBaseResult<String>> deleteFloor(String familyId, String floorId) {
        FloorReqBody body = new FloorReqBody();
        body.setFamilyId(familyId);
        body.setFloorId(floorId);
        return getZJFamilyApi().flatMap(api -> api.destroyFloor(body))
                .map(this::convertCommonResponse);
    }

    /**
     * The floor id comes from floorArgs.getFloorId rather than the map, while the other fields use
     * the same keys as createFloor.
     */
    @Override
    public Observable<UpBaseResult<String>> editFloor(String familyId, FloorArgs floorArgs) {
        EditFloorReqBody body = new EditFloorReqBody();
        body.setFamilyId(familyId);
        body.setFloorId(floorArgs.getFloorId());
        body.setFloorOrderId(floorArgs.getArgMap().get("arg-floor-order-id"));
        body.setFloorLabel(floorArgs.getArgMap().get("arg-floor-label"));
        body.setFloorLogo(floorArgs.getArgMap().get("arg-floor-logo"));
        body.setFloorPicture(floorArgs.getArgMap().get("arg-floor-picture"));
        body.setFloorName(floorArgs.getArgMap().get("arg-floor-name"));
        return getZJFamilyApi().flatMap(api -> api.modifyFloor(body))
                .map(this::convertCommonResponse);
    }

}
