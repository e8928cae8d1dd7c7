/*
 * Declares Retrofit POST calls for joining a family or adding a member, each returning an RxJava
 * Observable of CommonResponse.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import com.galdarix.uhome.upcloud.common.CommonResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FamilyServiceApi {

    String BASE_URL = "https://family-service.example/";

    /**
     * The apiVersion header is taken per call; Retrofit omits the header when the value is null.
     */
    @Deprecated
    @POST("fcs/apply/agreeJoinFamily")
    Observable<CommonResponse> acceptJoinFamily(@Header("apiVersion") String apiVersion, @Body AcceptJoinFamilyReqBody acceptJoinFamilyReqBody);

    /**
     * familyId fills the {familyId} path segment, URL-encoded; Retrofit rejects a null value.
     */
    @POST("ufm/v1/protected/familyService/agreeInvitation/{familyId}/familyMember")
    Observable<CommonResponse> joinFamily(@Path("familyId") String familyId, @Body ReplyInvitationReqBody replyInvitationReqBody);

    @POST("ufm/v1/protected/familyService/familyMember")
    Observable<CommonResponse> addMemberDirectly(@Body AddFamilyMemberReqBody addFamilyMemberReqBody);
}
