/*
 * Declares the family, floor, room, member and device-placement calls of the cloud gateway as a
 * Retrofit interface. Each method sends a POST whose body object is serialized as the request
 * payload, and returns an RxJava Observable of the typed response. The two URL constants are the
 * hosts a client can be built against, and the relative paths below are resolved against whichever
 * host is used. Several calls also carry a boolean flag in a request header.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;
import com.galdarix.uhome.uplus.foundation.source.remote.family.body.SaveRoomOrderReqBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ZjFamilyApi {

    /**
     * Both hosts end in a slash, which Retrofit requires of a base URL so that relative paths such
     * as those below resolve under it.
     */
    String BASE_URL_SC = "https://api.example/";
    String BASE_URL_YS = "https://api-test.example/";

    /**
     * Returns a typed response body, unlike the many calls below that only return a
     * CommonResponse.
     */
    @POST("api-gw/wisdomfamily/family/refactor/v1/family/create")
    Observable<CreateFamilyRespBody> createFamily(@Body CreateFamilyReqBody req);

    /**
     * There is no body parameter, so Retrofit still sends the POST but with an empty body.
     */
    @POST("api-gw/wisdomfamily/family/refactor/v2/family/list")
    Observable<FamilyListResponse> getFamilyList();


    @POST("api-gw/wisdomfamily/family/refactor/v1/family/familyInfo")
    Observable<FamilyInfoRespBody> getFamilyInfo(@Body FamilyReqBody req);

    @POST("api-gw/wisdomfamily/family/v1/member/first")
    Observable<QueryFirstMemberResponse> queryFirstJoinMember(@Body FamilyReqBody req);

    @POST("api-gw/wisdomfamily/family/v1/familyAdmin/exit")
    Observable<CommonResponse> exitFamilyAsAdmin(@Header("supportAccountUserId") boolean supportAccountUserId,
                                                 @Body FamilyAndUserReqBody req);

    @POST("api-gw/wisdomfamily/family/v1/family/destroy")
    Observable<CommonResponse> deleteFamilyAsAdmin(@Body FamilyReqBody req);

    @POST("api-gw/wisdomfamily/family/v2/family/memberRole/modify/fictitious")
    Observable<CommonResponse> modifyVirtualMemberRole(@Header("supportAccountUserId") boolean supportAccountUserId,@Body ModifyMemberRoleBody req);

    @POST("api-gw/wisdomfamily/family/v2/family/memberRole/modify")
    Observable<CommonResponse> modifyMemberRole(@Header("supportAccountUserId") boolean supportAccountUserId,@Body ModifyMemberRoleBody req);

    @POST("api-gw/wisdomfamily/family/v1/family/manager/change")
    Observable<CommonResponse> changeFamilyAdmin(@Header("supportAccountUserId") boolean supportAccountUserId, @Body FamilyAndUserReqBody req);

    @POST("api-gw/wisdomfamily/family/v1/family/edit")
    Observable<CommonResponse> editFamilyInfo(@Body EditFamilyInfoReqBody req);

    @POST("api-gw/wisdomfamily/family/refactor/v1/family/room/list")
    Observable<RoomListRespBody> getRoomList(@Body FloorReqBody req);

    /**
     * saveRoomsOrder and saveRoomsOrderNew take the same body but post to different gateway paths,
     * so the caller picks the endpoint by choosing the method.
     */
    @POST("api-gw/wisdomfamily/family/v2/room/order")
    Observable<CommonResponse> saveRoomsOrder(@Body SaveRoomOrderReqBody req);

    @POST("api-gw/wisdomfamily/family/refactor/v2/room/order")
    Observable<CommonResponse> saveRoomsOrderNew(@Body SaveRoomOrderReqBody req);

    @POST("api-gw/wisdomfamily/family/v2/floor/create")
    Observable<CreateFloorRespBody> createFloor(@Body CreateFloorReqBody req);

    @POST("api-gw/wisdomfamily/family/v2/floor/modify")
    Observable<CommonResponse> modifyFloor(@Body EditFloorReqBody reqBody);


    @POST("api-gw/wisdomfamily/family/v2/floor/destroy")
    Observable<CommonResponse> destroyFloor(@Body FloorReqBody req);

    @POST("api-gw/wisdomfamily/family/v2/room/modify")
    Observable<CommonResponse> editRoom(@Body RoomReqBody req);

    @POST("api-gw/wisdomfamily/family/v1/family/room/destroy")
    Observable<CommonResponse> deleteRoom(@Body RoomReqBody req);

    /**
     * Unlike createRoom below, this call takes a RoomCreateReq and returns a typed RoomCreateResq
     * rather than a CommonResponse.
     */
    @POST("api-gw/wisdomfamily/family/refactor/v1/room/create")
    Observable<RoomCreateResq> createRoomInFloor(@Body RoomCreateReq req);

    @POST("api-gw/wisdomfamily/family/v2/room/create")
    Observable<CommonResponse> createRoom(@Body RoomReqBody req);

    @POST("api-gw/wisdomfamily/family/refactor/v1/family/invitation")
    Observable<InviteMemberRespBody> inviteMember(@Body InviteMemberReqBody req);

    @POST("api-gw/wisdomfamily/family/refactor/v1/member/invite/agree")
    Observable<CommonResponse> memberInviteAgree(@Body ReplyInvitationReqBody req);

    @POST("api-gw/wisdomfamily/family/refactor/v1/family/memberType/modify")
    Observable<CommonResponse> setFamilyMemberType(@Header("supportAccountUserId") boolean supportAccountUserId,
                                                   @Body FamilyMemberTypeModifyReqBody req);

    @POST("api-gw/wisdomfamily/family/v1/family/join/agree")
    Observable<CommonResponse> adminAgreeForMemberJoin(@Body AcceptJoinFamilyReqBody req);

    @POST("api-gw/wisdomfamily/family/v1/virtual/member/join")
    Observable<AddVirtualJoinFamilyResp> virtualJoinFamily(@Body AddVirtualJoinFamilyBody req);

    @POST("api-gw/wisdomfamily/family/refactor/v1/member/exit")
    Observable<CommonResponse> exitFamilyAsMember(@Body FamilyReqBody req);

    @POST("api-gw/wisdomfamily/family/refactor/v1/member/destroy")
    Observable<CommonResponse> deleteMember(@Header("supportAccountUserId") boolean supportAccountUserId, @Body DeleteMemberBody req);

    /**
     * The device placement calls go to the wisdomdevice service rather than wisdomfamily, but they
     * share the same hosts.
     */
    @POST("api-gw/wisdomdevice/device/v3/move/position")
    Observable<FamilyDeviceHandlingRespBody> moveDeviceToFamilyOrRoom(
            @Body ChangeDeviceFamilyOrRoomReqBody req);

    @POST("api-gw/wisdomdevice/device/v3/family/transfer")
    Observable<FamilyDeviceHandlingRespBody> moveDeviceToFamily(@Body ChangeDeviceFamilyReqBody req);

    /**
     * The leading slash makes Retrofit resolve this path from the host root and discard any path
     * in the base URL; because the hosts above have no path, the resulting URL has the same form
     * as the other calls.
     */
    @POST("/api-gw/wisdomdevice/device/share/v2/relation/delete")
    Observable<FamilyDeviceHandlingRespBody> unbindDeviceFromFamily(@Body UnbindDeviceFromFamilyReqBody req);

    /**
     * 设置默认家庭
     */
    @POST("api-gw/wisdomfamily/family/v1/defaultFamily/set")
    Observable<CreateFamilyRespBody> setCurrentFamily(@Body FamilyReqBody req);

    /**
     * 通用卡片操作
     * @Header("grayMode") boolean grayMode, 是否灰度环境请求
     */
    @POST("api-gw/wisdomdevice/device/v5/card/sortAndStatus/operate")
    Observable<CommonResponse> operateDeviceCardStatus(@Header("grayMode") boolean grayMode,
                                                       @Body DeviceCardStatusReqBody req);
    /**
     * Handles the grayMode header the same way as operateDeviceCardStatus, but sends an
     * aggregation request body.
     */
    @POST("api-gw/wisdomdevice/device/v4/agg/card/operate")
    Observable<CommonResponse> operateDeviceCardAggregation(@Header("grayMode") boolean grayMode,
                                                       @Body DeviceCardAggregationReqBody req);

    /**
     * 隐藏聚合设备
     */
    @POST("/api-gw/wisdomdevice/device/v1/aggdevice/homepage/hidden/setting")
    Observable<SetAggDeviceHomePageHiddenResBody> setAggDeviceHomePageHidden(@Body SetAggDeviceHomePageHiddenReqBody req);

}
