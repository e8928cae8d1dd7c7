/*
 * Declares the Retrofit calls of the user centre, each returning an RxJava Observable that emits
 * the reply. Most calls wrap their payload in RespBody. queryUserInfo returns a bare UserData, and
 * modifyUserInfo and the four QR calls return the reply as a String. Request data travels as form
 * fields from a map, object bodies such as AddressData, path and query parameters, or one
 * multipart file part.
 */
package com.galdarix.uhome.uplus.foundation.source.remote.user;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The user centre (account server): user info, addresses, terminals, login logs, work orders,
 * password, avatar and QR login. Every call carries the session's "Bearer" token.
 */
public interface UserApi {

    /**
     * The user centre's reply: "success", the payload, and the error fields when it failed.
     */
    class RespBody<T> {
        /**
         * Raw text rather than a boolean; isSuccess turns it into one.
         */
        private String success;
        private T data;
        private String error;
        private String errors;
        private String error_description;
        /**
         * Sits at the top level of the reply, beside data rather than inside it.
         */
        private String avatarUrl;

        /**
         * Boolean.parseBoolean is true only for "true" in any letter case. So "TRUE" gives true,
         * while null, "1" or "yes" give false.
         */
        public boolean isSuccess() {
            return Boolean.parseBoolean(success);
        }

        public String getSuccess() {
            return success;
        }

        public T getData() {
            return data;
        }

        public String getError() {
            return error;
        }

        public String getErrors() {
            return errors;
        }

        public String getErrorDescription() {
            return error_description;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }
    }

    /**
     * Returns UserData directly, without the RespBody wrapper, so this call has no success flag to
     * check.
     */
    @GET("v2/user/userinfo")
    Observable<UserData> queryUserInfo(@Header("Authorization") String authorization,
                                       @Header("Content-Type") String contentType);

    /**
     * Sends each map entry as a form field, and Retrofit rejects a null map, key or value. The
     * reply comes back as a String for the caller to read.
     */
    @FormUrlEncoded
    @PUT("v2/user/userinfo")
    Observable<String> modifyUserInfo(@Header("Authorization") String authorization,
                                      @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @PUT("v2/user/password")
    Observable<RespBody<Object>> changePassword(@Header("Authorization") String authorization,
                                                @FieldMap Map<String, String> fields);

    @GET("v2/user/addresses")
    Observable<RespBody<List<AddressData>>> queryAddrList(@Header("Authorization") String authorization,
                                                         @Header("Content-Type") String contentType);

    /**
     * Retrofit URL-encodes addressId and refuses a null one. An id such as "a/b" is sent as
     * "a%2Fb", so it cannot add path segments.
     */
    @GET("v2/user/addresses/{addressId}")
    Observable<RespBody<AddressData>> queryAddress(@Header("Authorization") String authorization,
                                                   @Header("Content-Type") String contentType,
                                                   @Path("addressId") String addressId);

    /**
     * Retrofit refuses a null body, so addressData must be non-null. The posted AddressData is the
     * same type that the address queries return.
     */
    @POST("v2/user/addresses")
    Observable<RespBody<Object>> createNewAddress(@Header("Authorization") String authorization,
                                                  @Header("Content-Type") String contentType,
                                                  @Body AddressData addressData);

    @PUT("v2/user/addresses/{addressId}")
    Observable<RespBody<Object>> editAddress(@Header("Authorization") String authorization,
                                             @Header("Content-Type") String contentType,
                                             @Path("addressId") String addressId,
                                             @Body AddressData addressData);

    @DELETE("v2/user/addresses/{addressId}")
    Observable<RespBody<Object>> deleteAddress(@Header("Authorization") String authorization,
                                               @Header("Content-Type") String contentType,
                                               @Path("addressId") String addressId);

    /**
     * Emits a list of TerminalData; each entry can be turned into a UserTerm with
     * changeToUserTerminal.
     */
    @GET("v2/user/terminals")
    Observable<RespBody<List<TerminalData>>> queryLoginTerminalSuccess(@Header("Authorization") String authorization,
                                                                      @Header("Content-Type") String contentType);

    /**
     * Uses POST with a QueryLoginLogsReqBody for paging. Each LoginLogData in the reply converts
     * with changeToUserLoginLog.
     */
    @POST("v2/user/loginlogs")
    Observable<RespBody<List<LoginLogData>>> queryLoginLogs(@Header("Authorization") String authorization,
                                                            @Body QueryLoginLogsReqBody reqBody);

    /**
     * Retrofit leaves out the status query parameter when the value is null, so a null status
     * sends the request with no status parameter.
     */
    @GET("v2/user/workorders")
    Observable<RespBody<List<WorkOrderData>>> getWorkOrderData(@Header("Authorization") String authorization,
                                                              @Query("status") String status);

    @Multipart
    @POST("v2/user/avatar")
    Observable<RespBody<Object>> uploadAvatar(@Header("Authorization") String authorization,
                                              @Part MultipartBody.Part file);

    /**
     * The only call that sets Accept. Like the other QR calls, it posts form fields and gets a
     * String reply.
     */
    @FormUrlEncoded
    @POST("v2/user/qrlogin")
    Observable<String> qrLogin(@Header("Authorization") String authorization,
                               @Header("Accept") String accept,
                               @FieldMap Map<String, String> fields);

    /**
     * Has the same shape as qrConfirmLogin and qrCancelLogin: form fields in, String out. Retrofit
     * omits a header whose value is null.
     */
    @FormUrlEncoded
    @POST("v2/user/qrlogin/scan")
    Observable<String> qrConfirmScan(@Header("Authorization") String authorization,
                                     @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("v2/user/qrlogin/confirm")
    Observable<String> qrConfirmLogin(@Header("Authorization") String authorization,
                                      @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("v2/user/qrlogin/cancel")
    Observable<String> qrCancelLogin(@Header("Authorization") String authorization,
                                     @FieldMap Map<String, String> fields);
}
