/*
 * Declares one Retrofit call that posts a ModifyVirtualInfoBody and emits a ModifyVirtualRoleResp
 * through an RxJava Observable.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.family;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Virtual members of a family.
 */
public interface VirtualApi {
    /**
     * The token goes in an accountToken header rather than Authorization, and the relative path is
     * resolved against the Retrofit base URL.
     */
    @POST("api-gw/wisdomfamily/family/v1/virtual/member/modify")
    Observable<ModifyVirtualRoleResp> modifyVirtualMember(@Header("accountToken") String accountToken,
                                                          @Body ModifyVirtualInfoBody reqBody);
}
